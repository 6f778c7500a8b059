package app.location;

public final class DefaultDatabaseProvider implements DatabaseProvider {

    /**
     * Every call returns the same instance.
     */
    private final NoOpGhdDao dao = new NoOpGhdDao();

    @Override
    public GhdDao getDao() {
        return this.dao;
    }
}
