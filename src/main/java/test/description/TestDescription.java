/*
 * Declares no fields or methods; its only trait is being Serializable.
 */
package test.description;

import java.io.Serializable;

public class TestDescription implements Serializable {
}
