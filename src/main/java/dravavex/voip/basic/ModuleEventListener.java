package dravavex.voip.basic;

/**
 * Receives the events of a module; each module's listener type extends this one.
 */
public interface ModuleEventListener {
}
