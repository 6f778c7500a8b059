package app.telemetry

/**
 * Outcomes of a fetch; Loading and Idle are singletons, so they compare by identity.
 */
sealed class Result {

    class Success(
        val data: ByteArray = ByteArray(0)

    ) : Result() {

        /**
         * Arrays compare by reference by default, so equality goes through the contents instead.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            // After the class check other cannot be null here, so the nullable cast only satisfies
            // the compiler.
            other as Success?

            if (!data.contentEquals(other?.data)) return false

            return true
        }

        override fun hashCode(): Int {
            // Matches contentEquals: two instances with equal bytes hash the same.
            return data.contentHashCode()
        }

        override fun toString(): String {
            return "Success(data=${data.contentToString()})"
        }
    }


    /**
     * Equality depends only on the response code.
     */
    class EndpointError(
        val responseCode: Int
    ) : Result() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as EndpointError

            if (responseCode != other.responseCode) return false

            return true
        }

        override fun hashCode(): Int {
            return responseCode
        }

        override fun toString(): String {
            return "EndpointError(responseCode=$responseCode)"
        }
    }

    object Loading : Result()

    class EncryptionError(
        val throwable: Throwable? = null,
        val message: String = ""
    ) : Result() {

        /**
         * Two errors built with different Throwable instances differ, even when the messages
         * match, unless that Throwable type overrides equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as EncryptionError

            if (throwable != other.throwable) return false
            if (message != other.message) return false

            return true
        }

        override fun hashCode(): Int {
            var result = throwable?.hashCode() ?: 0
            result = 31 * result + message.hashCode()
            return result
        }

        override fun toString(): String {
            return "EncryptionError(throwable=$throwable, message=$message)"
        }
    }


    class UnknownError(
        val throwable: Throwable? = null,
        val message: String = ""

    ) : Result() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as UnknownError

            if (throwable != other.throwable) return false
            if (message != other.message) return false

            return true
        }

        override fun hashCode(): Int {
            var result = throwable?.hashCode() ?: 0
            result = 31 * result + message.hashCode()
            return result
        }

        override fun toString(): String {
            return "UnknownError(throwable=$throwable, message=$message)"
        }
    }

    object Idle : Result()
}
