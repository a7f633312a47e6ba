package test.rule;

import test.description.TestDescription;
import test.statement.TestStatement;

/**
 * Base rule with before and after hooks for subclasses.
 */
public abstract class ResourceRule {

    private TestStatement statement(final TestStatement base) {
        return new TestStatement() {};
    }

    /**
     * Returns a new statement for the given one.
     * @param base Test statement.
     * @param description Test description, not used.
     * @return TestStatement.
     */
    public TestStatement apply(TestStatement base, TestDescription description) {
        // Each call builds a new statement object.
        return statement(base);
    }

    protected abstract void after();

    /**
     * before may throw any Throwable, while after declares no checked exceptions.
     */
    protected abstract void before() throws Throwable;
}
