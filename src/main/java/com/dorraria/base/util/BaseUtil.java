package com.dorraria.base.util;

import java.io.FileWriter;
import java.io.IOException;

public class BaseUtil
{
	/**
	 * Appends one line to the trace file; a file that can't be written is skipped.
	 */
	public static void trc_log(String path, String msg)
	{
		try
		{
			FileWriter writer = new FileWriter(path, true);
			try
			{
				writer.write(msg + "\n");
			} finally
			{
				writer.close();
			}
		} catch (IOException e)
		{
		}
	}
}
