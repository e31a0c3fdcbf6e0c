package lib.turbok.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import lib.turbok.input.GzInputStream;

/**
 * This class is used to read text file on the local disk line by line (not big
 * data). For gz file, this supports decompressing automatically.
 *
 */
public class TextFileLineReader {
	// stream
	private InputStream _inStream	= null;		
	private BufferedReader _bufInStream	= null;	
	
	public TextFileLineReader(String fileName, String characterEncoding) throws Exception
	{
		this(new File(fileName), characterEncoding);
	}
	
	public TextFileLineReader(File file, String characterEncoding) throws Exception
	{
		String name = file.getName().toLowerCase();
		InputStream in = new FileInputStream(file);
		
		// The suffix is compared in lower case, so ".GZ" is also decompressed.
		if (name.endsWith(".gz"))
			in = new GzInputStream(in);
		
		init(in, characterEncoding);
	}
	
	public TextFileLineReader(InputStream inputStream, String characterEncoding) throws IOException
	{
		init(inputStream, characterEncoding);
	}
	
	private void init(InputStream inputStream, String characterEncoding) throws IOException
	{
		_inStream		= inputStream;		
		// create a reader with specific character encoding.
		_bufInStream	= new BufferedReader(new InputStreamReader(_inStream, characterEncoding));
	}
	
	/**
	 * Get next line in text file
	 * @return Returned line text
	 */
	public String getNextLine() throws Exception
	{
		if (_bufInStream == null)
				return null;
		
		// try to read
		String	lineText = null;
		
		if ((lineText = _bufInStream.readLine()) != null )
		{
			return lineText;
		}
		
		return null;
	}
	
	/**
	 * Get next line with the specified delimiter
	 * @param delimiter Delimiter
	 * @return Each string material
	 */
	public String[] getNextLine(char delimiter) throws Exception{
		if (_bufInStream == null)
				return null;
		
		// try to read
		String	lineText = getNextLine();
		if (lineText == null)
		{
			return null;
		}

		// now split base by delimiter
		int startPos	= 0;
		ArrayList<String>	tempList	= new ArrayList<String>();

		// An empty line yields one empty field.
		if (lineText.length() == 0)
		{
			String[] deliString		= new String[1];
			deliString[0]	= "";
			return deliString;
		}

		// 모든 라인의 문자에 대해서 구분자 위치를 찾는다.
		for(int c = 0 ; c < lineText.length(); c++)
		{
			// 해당 위치의 문자가 구분자 인가?
			if (lineText.charAt(c) == delimiter)						
			{
				// 구분자가 바로 붙어있으면 빈 문자열
				if (startPos == c)
					tempList.add("");
				else
					tempList.add(lineText.substring(startPos, c));				
				
				// 새로운 시작 위치
				startPos		= c+1;
			}
		}

		// A trailing delimiter adds a final empty field: "a,b," gives three fields with delimiter
		// ','. startPos is never 0 here, because the line is not empty and so a field was added or
		// startPos moved.
		if (startPos < lineText.length())
		{
			tempList.add(lineText.substring(startPos));
		}
		else if (lineText.charAt(startPos-1) == delimiter)
		{
			tempList.add("");
		}

		// 리스트를 배열로 변환
		String[] deliString	= new String[tempList.size()];	
		for(int c = 0 ; c < tempList.size(); c++)
		{
			deliString[c]	= tempList.get(c);				
		}

		return deliString;
	}
	
	/**
	 * Close stream
	 */
	public void close()
	{
		if (_inStream == null)
			return;
		
		try
		{
			// Closing the reader also closes the underlying stream, so the second close is a
			// repeat.
			_bufInStream.close();
			_inStream.close();
		}
		catch(Exception e)
		{
			System.err.println("Error: " + e.getMessage());
		}
		
		_bufInStream	= null;
		_inStream		= null;		
	}
}
