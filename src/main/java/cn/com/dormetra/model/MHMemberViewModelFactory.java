package cn.com.dormetra.model;

/**
 * Makes the view model a member view binds to its participant (MHMemberCommonView).
 */
public class MHMemberViewModelFactory {
    private static MHMemberViewModelFactory instance;

    private MHMemberViewModelFactory() {
    }

    /**
     * Synchronized lazy creation, so there is only one factory.
     */
    public static synchronized MHMemberViewModelFactory getInstance() {
        if (instance == null) {
            instance = new MHMemberViewModelFactory();
        }
        return instance;
    }

    /**
     * A new, unbound model for each member view.
     */
    public MHIMemberViewModel create() {
        // Each call gives a new model, so no two member views share one.
        return new MHMemberViewModelImpl();
    }
}
