/*
 * Sealed result with a success that holds a value and a failure that holds a Throwable. The
 * Factory builds one of them: runCatching runs a block and captures any Throwable as a Kotlin
 * Result failure, then wrap rethrows that failure so its own catch builds the ParseFailure.
 */
package app.location;

import kotlin.jvm.functions.Function0;

public sealed interface ParseResult<T> {
    public static final Factory companion = Factory.INSTANCE;

    public static final class Factory {
        static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        public final <T> ParseResult<T> wrap(Object value) {
            try {
                // throwOnFailure throws only when value is a Result.Failure. Any other object,
                // including null, becomes a ParseSuccess holding it unchanged.
                kotlin.ResultKt.throwOnFailure(value);
                return new ParseSuccess(value);
            } catch (Throwable th) {
                return new ParseFailure(th);
            }
        }

        public final <R> ParseResult<R> runCatching(Function0<? extends R> block) {
            Object result;
            try {
                kotlin.Result.Companion companion = kotlin.Result.Companion;
                result = (block.invoke());
            } catch (Throwable th) {
                kotlin.Result.Companion companion2 = kotlin.Result.Companion;
                result = (kotlin.ResultKt.createFailure(th));
            }
            return wrap(result);
        }
    }

    public static final class ParseFailure<T> implements ParseResult<T> {
        private final Throwable exception;

        public ParseFailure(Throwable th) {
            this.exception = th;
        }

        public final Throwable getException() {
            return this.exception;
        }
    }

    public static final class ParseSuccess<T> implements ParseResult<T> {
        private final T value;

        public ParseSuccess(T t) {
            this.value = t;
        }

        public final T getValue() {
            return this.value;
        }
    }
}
