package dravavex.voip.basic;

/**
 * Common state of a module: its name, the agent it runs in and the listener of its events.
 */
public abstract class BasicModule implements Module {
    protected final String name;
    protected UserAgent userAgent;
    protected ModuleEventListener eventListener;

    public BasicModule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UserAgent getUserAgent() {
        return userAgent;
    }

    public void setListener(ModuleEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void initialize(UserAgent ua) {
        this.userAgent = ua;
    }

    @Override
    public void onError() {
    }

    @Override
    public void destroy() {
        eventListener = null;
    }
}
