/*
 * Same shape as LikePerson: return code, return message and a likes count as text.
 */
package cn.quatevia.object;

public class LikeTeam {
   public String returnCode;
   public String returnMsg;
   public String likes;
}
