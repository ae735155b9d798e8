package dravavex.voip.basic;

/**
 * A function loaded into a UserAgent: initialized with it, told of its errors, destroyed with it.
 */
public interface Module {
    void initialize(UserAgent ua);

    void onError();

    void destroy();
}
