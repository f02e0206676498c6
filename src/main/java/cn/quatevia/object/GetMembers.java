/*
 * Wrapper for a list of Members. The list is null until assigned.
 */
package cn.quatevia.object;

import java.util.ArrayList;

public class GetMembers {
	public ArrayList<Members> members;
	
}
