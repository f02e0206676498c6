/*
 * Holds a reply's return code and message plus a likes count kept as text.
 */
package cn.quatevia.object;

public class LikePerson {
   public String returnCode;
   public String returnMsg;
   public String likes;
}
