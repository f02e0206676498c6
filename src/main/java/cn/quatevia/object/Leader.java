/*
 * Carries a single name value and has no behaviour of its own.
 */
package cn.quatevia.object;

public class Leader {
    public String name;
}
