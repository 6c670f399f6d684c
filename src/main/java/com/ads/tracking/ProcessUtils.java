package com.ads.tracking;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 从 /proc 读取前台进程
 */
public final class ProcessUtils
{
	/**
	 * @return 前台应用进程的包名，无法判断时为空串
	 */
	public static String getForegroundProcess( )
	{
		File[] dirs = new File( "/proc" ).listFiles( );
		if ( dirs == null )
		{
			return "";
		}
		for ( File dir : dirs )
		{
			if ( !dir.getName( ).matches( "\\d+" ) )
			{
				continue;
			}
			String name = readLine( new File( dir , "cmdline" ) ).replace( '\0' , ' ' ).trim( );
			// 应用进程以包名为进程名，前台进程的 oom_score_adj 为 0
			if ( name.matches( "[\\w]+(\\.[\\w]+)+" )
					&& "0".equals( readLine( new File( dir , "oom_score_adj" ) ).trim( ) ) )
			{
				return name;
			}
		}
		return "";
	}

	private static String readLine( File file )
	{
		try
		{
			BufferedReader reader = new BufferedReader( new FileReader( file ) );
			try
			{
				String line = reader.readLine( );
				return line == null ? "" : line;
			}
			finally
			{
				reader.close( );
			}
		}
		catch ( IOException e )
		{
			return "";
		}
	}
}
