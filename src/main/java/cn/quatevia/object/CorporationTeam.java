/*
 * Response carrying a return code and a list of Teams.
 */
package cn.quatevia.object;

import java.util.ArrayList;

public class CorporationTeam{
	/**
	 * 返回码 具体code可查看api说明文档
	 */
    public String returnCode;
    public ArrayList<Teams> teams;
}
