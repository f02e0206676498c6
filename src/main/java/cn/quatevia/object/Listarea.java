/*
 * Reply wrapper pairing a return code and message with a list of AreaList entries.
 */
package cn.quatevia.object;

import java.util.ArrayList;

public class Listarea {
	public String returnCode;
	public String returnMsg;
    public ArrayList<AreaList> areaList;
}
