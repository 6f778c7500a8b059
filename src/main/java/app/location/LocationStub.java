package app.location;

/**
 * Has no members.
 */
public final class LocationStub {

}
