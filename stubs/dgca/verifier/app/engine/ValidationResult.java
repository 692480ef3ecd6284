// Stand-in for the rules engine's result of one rule.
package dgca.verifier.app.engine;

import dgca.verifier.app.engine.data.Rule;

public class ValidationResult {
    private final Rule rule;
    private final Result result;
    private final String current;

    public ValidationResult(Rule rule, Result result, String current) {
        this.rule = rule;
        this.result = result;
        this.current = current;
    }

    public Result getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ValidationResult(rule=" + rule + ", result=" + result + ", current=" + current + ")";
    }
}
