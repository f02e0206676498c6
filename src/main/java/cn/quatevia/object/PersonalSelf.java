/*
 * Holds the caller's own steps, rank, likes and objective, all as strings.
 */
package cn.quatevia.object;

public class PersonalSelf {
    public String steps;
    public String rankingNumber;
    public String likes;
    public String objective;
}
