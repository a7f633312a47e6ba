/*
 * Declares no members, so even an empty subclass can be instantiated.
 */
package test.statement;

public abstract class TestStatement {
}
