// Stand-in for the rules engine's outcome of one rule.
package dgca.verifier.app.engine;

public enum Result {
    PASSED, FAIL, OPEN
}
