/*
 * Parses a JSON string into a map of keys to values with Jackson's ObjectMapper.
 */
package lib.turbok.util;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * JSON 문자열에서 데이터 추출
 *
 */
public class JsonExtractor {

	private JsonExtractor()
	{
		
	}
	
	public static Map<String, Object> extractMap(String json) 
			throws IOException, JsonParseException, JsonMappingException
	{
		// Each call builds a new ObjectMapper, and JSON whose top level is not an object throws a
		// mapping exception.
		return new ObjectMapper().readValue(json,	HashMap.class);
	}	
}
