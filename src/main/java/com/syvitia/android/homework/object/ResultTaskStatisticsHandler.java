/*
 * Response holder whose payload carries statistic and task ids, a comment and one childFinish
 * entry per child, giving a finished flag, the child's id and name, a solution id and a praise
 * count.
 */
package com.syvitia.android.homework.object;

import java.io.Serializable;
import java.util.List;

public class ResultTaskStatisticsHandler implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int code;
	public class childFinish
	{
		public boolean finished;
		public int child_id;
		public String child_name;
		public int solution_id;
		public int praise_number;
	}
	public class statisticsData
	{
		public String statistic_id;
		public String task_id;
		public String comment;
		public List<childFinish> all_child;
	}	
	public statisticsData data;
	public String message;

}
