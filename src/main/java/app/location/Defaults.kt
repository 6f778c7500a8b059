/*
 * Creates one ScopeManager on first read; later reads return that instance.
 */
package app.location

val defaults: ScopeManager by lazy { ScopeManager() }
