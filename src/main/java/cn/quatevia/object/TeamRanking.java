/*
 * Reply with a date and a list of Rankings rows, plus a return code.
 */
package cn.quatevia.object;

import java.util.ArrayList;

public class TeamRanking {
   public String returnCode;
   public String date;
   public ArrayList<Rankings> list;
}
