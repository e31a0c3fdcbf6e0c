/*
 * Static helpers used across the library for strings, index lists, delimited-line splitting,
 * dates, file paths, zip archives, regular expressions and network interfaces. Most methods stand
 * alone, but some chain: ParseIndexString ends in ArrayListToInts, GenerateIndexArray splits with
 * SplitLineText, the one-argument path overloads resolve against GetModulePath, and unzipFile
 * checks every entry with isInsideFolder before writing it. The only mutable shared state is the
 * counter behind GenerateUniqueString. The date formatter table is read by both
 * ConvertStringToDate(String) and ConvertDateToString(Date), so its first pattern is also the
 * default output format.
 */
package lib.turbok.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;
import lib.turbok.data.Columns;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UsefulTool
{
    /**
     * Process-wide counter shared by every caller of GenerateUniqueString. It is pre-incremented,
     * so the first generated string carries 1, and it is reset to 0 once it reaches
     * Integer.MAX_VALUE.
     */
    private static int _uniqueID = 0;

    /**
     * Builds prefix_counter_random.suffix. For example, prefix "tmp", suffix "csv", counter at 4
     * and random 42017.3 give "tmp_5_42017.csv". The counter makes strings distinct within one
     * process run until it wraps, and the random part is in the range 0 to 99999.
     */
    public static String GenerateUniqueString(String prefix, String suffix) {
        String uniqueString = null;

        Double randNum = Math.random() * 100000;

        // intValue truncates the random double from [0, 100000) to a whole number from 0 to 99999.
        uniqueString = prefix + "_" + (++_uniqueID) + "_" + randNum.intValue() + "." + suffix;

        // Resetting here keeps the next pre-increment from overflowing to a negative value. The
        // next string then carries 1.
        if (_uniqueID == Integer.MAX_VALUE) {
            _uniqueID = 0;
        }

        return uniqueString;
    }

    /**
     * Generates a random real number between "min" and "max".
     */
    public static double generateRandomNumber(double min, double max) {
        // The assert runs only when assertions are enabled with -ea. Otherwise, with min > max,
        // the arithmetic still works and returns a value between max and min.
        assert min <= max;

        double result = min;
        result += (max - min) * Math.random();
        return result;
    }

    /**
     * Return the "defaultValue" string if "orgStr" is empty or null value.
     */
    public static String NVL(Object orgStr, String defaultValue) {
        // The test uses toString(), so any object whose string form is empty counts as empty. A
        // whitespace-only string is not empty and is returned unchanged.
        if (orgStr != null && orgStr.toString().isEmpty() == false) {
            return orgStr.toString();
        }

        return defaultValue;
    }

    public static String NVLEX(String tmpStr, int lineNum) throws Exception {
        if (tmpStr != null && tmpStr.isEmpty() == false) {
            return tmpStr;
        }
        throw new Exception("Reading Error near line " + lineNum + ".");
    }

    /**
     * Resolves "." to the canonical current working directory. If resolution fails, the exception
     * is logged and "" is returned, which the path helpers below then use as their base.
     */
    public static String GetModulePath() {
        File curDir = new File(".");
        String modulePath = "";
        try {
            modulePath = curDir.getCanonicalPath();
        }
        catch (IOException e) {
            DiosLogs.trace(e);
        }

        return modulePath;
    }

    public static String MakeSingleLine(String text) {
        if (text != null && text.isEmpty() == false) {
            // The order matters. CRLF is replaced first so that it becomes one literal backslash-n
            // rather than two; then lone CR and lone LF are replaced. For example, "a\r\nb\nc"
            // becomes "a\nb\nc" written with backslashes. Null or empty input gives "".
            return text.replace("\r\n", "\\n").replace("\r", "\\n").replace("\n", "\\n");
        }
        return "";
    }

    /**
     * Removes <b> and </b> case-insensitively and turns <br> tags into newlines. A <br> already
     * followed by a newline collapses into that one newline. A run of tags with surrounding spaces
     * becomes a single newline, so "A <br><BR> B" becomes "A\nB". The input must not be null.
     */
    public static String EliminateHtmlTags(String str) {
        String bTagRegExp = "</?(?i)b>";
        String brTagRegExp1 = "<(?i)br>\n";
        String brTagRegExp2 = "[ ]*(<(?i)br>)+[ ]*";

        str = str.replaceAll(bTagRegExp, "").replaceAll(brTagRegExp1, "\n").replaceAll(brTagRegExp2, "\n");

        return str;
    }

    public static ArrayList<Integer> IntsToArrayList(int[] ints)
    {
        // Null and empty input both give null, not an empty list, which matches ArrayListToInts.
        if (ints != null && ints.length > 0) {
            ArrayList<Integer> list = new ArrayList<Integer>();

            for (int val : ints) {
                list.add(val);
            }
            return list;
        }
        return null;
    }

    /**
     * Converts a list of integers into an int array. Returns null for a null or empty list.
     */
    public static int[] ArrayListToInts(List<Integer> arrayList) {
        if (arrayList != null && arrayList.isEmpty() == false) {
            int[] obj = new int[arrayList.size()];
            for (int index = 0; index < arrayList.size(); index++) {
                obj[index] = arrayList.get(index);
            }
            return obj;
        }

        return null;
    }

    /**
     * Parse integer array from string. ex.) 1,3,4-7 -> [1,3,4,5,6,7]
     */
    public static int[] ParseIndexString(String indexStr, boolean minusOne) {
        // Digits collect in fromStr until a '-' switches collection to toStr, and each ',' flushes
        // the segment. minusOne subtracts 1 from every number to turn one-based input into
        // zero-based indices, so "1,3,4-6" with minusOne gives [0,2,3,4,5].
        ArrayList<Integer> tmpList = new ArrayList<Integer>();
        String fromStr = "";
        String toStr = "";
        boolean rangeSel = false;

        // Whitespace is skipped, so "1, 2" reads like "1,2". Any other character prints "Invalid
        // Character" and is dropped, so the digits around it join up: "1a2" reads as 12.
        for (int i = 0; i < indexStr.length(); ++i) {
            char ch = indexStr.charAt(i);
            if (Character.isDigit(ch)) {
                if (rangeSel) {
                    toStr += Character.toString(ch);
                } else {
                    fromStr += Character.toString(ch);
                }
            } else if (ch == ',') {
                if (rangeSel) {
                    // A range missing either end, such as "3-" followed by a comma, prints "Parse
                    // Error" and adds nothing. A reversed range like "7-4" also adds nothing,
                    // because the loop body never runs.
                    if (fromStr.isEmpty() == false && toStr.isEmpty() == false) {
                        int fromNum = Integer.parseInt(fromStr);
                        int toNum = Integer.parseInt(toStr);
                        for (int index = fromNum; index <= toNum; index++) {
                            tmpList.add(index - (minusOne ? 1 : 0));
                        }
                    } else {
                        System.out.println("Parse Error");
                    }
                } else {
                    if (fromStr.isEmpty() == false) {
                        int index = Integer.parseInt(fromStr);
                        tmpList.add(index - (minusOne ? 1 : 0));
                    }
                }
                // Resetting all three after every comma makes each segment independent. An empty
                // segment such as the middle of "1,,2" adds nothing.
                fromStr = "";
                toStr = "";
                rangeSel = false;
            } else if (ch == '-') {
                if (rangeSel) {
                    // A second '-' only prints an error. Digits after it still go into toStr, so
                    // "4--6" still yields 4, 5 and 6.
                    System.out.println("Parse Error");
                } else {
                    rangeSel = true;
                }
            } else if (Character.isWhitespace(ch)) {
            } else {
                System.out.println("Invalid Character");
            }
        }
        // Final flush for the last segment, which has no trailing comma, using the same rules. A
        // leading-dash segment at the end such as "-5" has an empty fromStr and is dropped without
        // any message.
        if (fromStr.isEmpty() == false) {
            if (rangeSel) {
                if (fromStr.isEmpty() == false && toStr.isEmpty() == false) {
                    int fromNum = Integer.parseInt(fromStr);
                    int toNum = Integer.parseInt(toStr);
                    for (int index = fromNum; index <= toNum; index++) {
                        tmpList.add(index - (minusOne ? 1 : 0));
                    }
                } else {
                    System.out.println("Parse Error");
                }
            } else {
                if (fromStr.isEmpty() == false) {
                    int index = Integer.parseInt(fromStr);
                    tmpList.add(index - (minusOne ? 1 : 0));
                }
            }
        }
        // When nothing was collected, for example from "" or ",", ArrayListToInts returns null
        // rather than an empty array.
        return ArrayListToInts(tmpList);
    }

    /**
     * Linear scan that stops at the first equal element. The array must not be null.
     */
    public static boolean HasTheValue(int list[], int value) {
        for (int elem : list) {
            if (elem == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares with elem.equals(value), so list elements must be non-null. A null value simply
     * matches nothing.
     */
    public static <T> boolean HasTheValue(ArrayList<T> list, T value) {
        for (T elem : list) {
            if (elem.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pick the substring by length in byte unit.
     * 
     * @param srcText       source string
     * @param maxByteLength maximum byte length
     * @param surfixAdded   added string after picking the substring
     * @return substring
     */
    public static String SubStrInByte(String srcText, int maxByteLength, String surfixAdded) {
        // Returns the text unchanged when it already fits, and then no suffix is added. Bytes are
        // counted in UTF-8 throughout.
        byte[] bytes = srcText.getBytes(StandardCharsets.UTF_8);
        if (bytes.length <= maxByteLength) {
            return srcText;
        }
        String returnText = "";
        if (surfixAdded != null && surfixAdded.isEmpty() == false) {
            // Reserves the suffix's UTF-8 bytes from the budget so that the text plus suffix fits
            // in maxByteLength. For example, "héllo" (6 bytes) with max 5 and "..." leaves 2
            // bytes: 'h' fits, the 2-byte 'é' does not, and the result is "h..." (4 bytes). A
            // suffix longer than max leaves a negative budget, so only the suffix is returned.
            maxByteLength -= surfixAdded.getBytes(StandardCharsets.UTF_8).length;
        }
        try {
            int i = 0;
            // Walks whole characters. i jumps over continuation bytes, so it always lands on a
            // lead byte, and it stops before the first character that would exceed the budget. At
            // the end, i is the number of bytes kept.
            while (i < bytes.length) {
                if ((bytes[i] & 0x80) != 0) {
                    // The lead byte tells the length of its character: 110xxxxx two bytes,
                    // 1110xxxx three and 11110xxx four, so a cut never splits a character.
                    int charLength = ((bytes[i] & 0xE0) == 0xC0) ? 2 : ((bytes[i] & 0xF0) == 0xE0) ? 3 : 4;
                    // The whole character must fit within the budget; otherwise the loop stops and
                    // the character is dropped entirely.
                    if ((i + charLength) <= maxByteLength) {
                        i += charLength;
                    } else {
                        break;
                    }
                } else {
                    if ((i + 1) <= maxByteLength) {
                        i++;
                    } else {
                        break;
                    }
                }
            }
            // The charset-name constructor can throw UnsupportedEncodingException, which is why
            // this code sits in the try. On any exception the method logs and returns "".
            returnText = new String(bytes, 0, i, "UTF-8");
            if (surfixAdded != null && surfixAdded.isEmpty() == false) {
                returnText += surfixAdded;
            }
        } catch (Exception e) {
            DiosLogs.trace(e);
        }
        return returnText;
    }

    /**
     * Joins the names of the given column indices in array order. The first flag puts the
     * delimiter only between names, so indices [2,0] with "," give "name of 2,name of 0". An empty
     * array gives "".
     */
    public static String GenerateColumnsString(int[] colIdx, ITabularData dataSource, String delimiter) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (int c : colIdx) {
            if (first == false) {
                sb.append(delimiter);
            }
            sb.append(dataSource.getColumnName(c));
            first = false;
        }

        return sb.toString();
    }

    /**
     * A trimmed "*" selects every column 0..size-1. Otherwise the string is split on commas and
     * each trimmed name is looked up, so "id, name" maps to two indices. A name that resolves to a
     * negative index throws, quoting the untrimmed text. Null or empty input returns null.
     */
    public static int[] GenerateColumnIndexArray(String colString, ITabularData dataSource) throws IllegalArgumentException {
        if (colString != null && colString.isEmpty() == false) {
            if (colString.trim().equals("*")) {
                int[] keyIndex = new int[(int) dataSource.getColumnSize()];
                for (int i = 0; i < (int) dataSource.getColumnSize(); i++) {
                    keyIndex[i] = i;
                }
                return keyIndex;
            }
            String[] sepKey = colString.split(",");
            int[] keyIndex = new int[sepKey.length];

            for (int i = 0; i < sepKey.length; i++) {
                keyIndex[i] = (int) dataSource.getColumnIndex(sepKey[i].trim());
                if (keyIndex[i] < 0) {
                    throw new IllegalArgumentException("Column [" + sepKey[i] + "] does not exist.");
                }
            }
            return keyIndex;
        }
        return null;
    }

    /**
     * Same rules as the ITabularData overload, with names resolved through Columns.getIndex and
     * the column count taken from size().
     */
    public static int[] GenerateColumnIndexArray(String colString, Columns sourceCols) throws IllegalArgumentException {
        if (colString != null && colString.isEmpty() == false) {
            if (colString.trim().equals("*")) {
                int[] keyIndex = new int[sourceCols.size()];
                for (int i = 0; i < sourceCols.size(); i++) {
                    keyIndex[i] = i;
                }
                return keyIndex;
            }
            String[] sepKey = colString.split(",");
            int[] keyIndex = new int[sepKey.length];

            for (int i = 0; i < sepKey.length; i++) {
                keyIndex[i] = sourceCols.getIndex(sepKey[i].trim());
                if (keyIndex[i] < 0) {
                    throw new IllegalArgumentException("Column [" + sepKey[i] + "] does not exist.");
                }
            }
            return keyIndex;
        }
        return null;
    }

    /**
     * Inverse of GenerateIndexArray: [0,2,5] gives "0,2,5", and an empty array gives "". The array
     * must not be null.
     */
    public static String GenerateIndexArrayString(int[] indexList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indexList.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(indexList[i]);
        }
        return sb.toString();
    }

    /**
     * Blank tokens are dropped because emptyAllow is false, and tokens are trimmed, so "1, ,3"
     * gives [1,3]. "" and all-blank input give null. A non-numeric token throws
     * NumberFormatException.
     */
    public static int[] GenerateIndexArray(String indexStr) throws NumberFormatException {
        String[] tmpAr = SplitLineText(indexStr, ",", false, false);
        if (tmpAr != null && tmpAr.length != 0) {
            int[] index = new int[tmpAr.length];
            for (int i = 0; i < tmpAr.length; i++) {
                index[i] = Integer.parseInt(tmpAr[i]);
            }
            return index;
        }
        return null;
    }

    /**
     * Only the first character of the delimiter is used, so "::" splits like ":". An empty
     * delimiter throws StringIndexOutOfBoundsException.
     */
    public static String[] SplitLineText(String lineText, String delimiter, boolean enclosedQuote) {
        return SplitLineText(lineText, delimiter.charAt(0), enclosedQuote, true);
    }

    /**
     * Defaults emptyAllow to true, so empty fields are kept.
     */
    public static String[] SplitLineText(String lineText, char delimiter, boolean enclosedQuote) {
        return SplitLineText(lineText, delimiter, enclosedQuote, true);
    }

    /**
     * Same first-character rule as the three-argument String overload, with emptyAllow chosen by
     * the caller.
     */
    public static String[] SplitLineText(String lineText, String delimiter, boolean enclosedQuote, boolean emptyAllow) {
        return SplitLineText(lineText, delimiter.charAt(0), enclosedQuote, emptyAllow);
    }

    /**
     * When enclosedQuote is set, wrapOn counts the quote characters seen in the current field. At
     * 1 the field is open and delimiters are kept as text; at 2 it is closed; from 3 on,
     * characters are discarded until the next delimiter. Quotes are never copied, so a,"b,c",d
     * gives ["a","b,c","d"].
     */
    public static String[] SplitLineText(String lineText, char delimiter, boolean enclosedQuote, boolean emptyAllow) {
        final char _encloseChar = '"';

        // An empty line gives null rather than an empty array. Callers such as GenerateIndexArray
        // test for null.
        if (lineText.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        boolean assigned = false;
        int wrapOn = 0;
        ArrayList<String> tokenList = new ArrayList<String>();

        for (char ch : lineText.toCharArray()) {
            if (enclosedQuote && ch == _encloseChar) {
                ++wrapOn;
            } else if (wrapOn == 1 || ch != delimiter) {
                if (wrapOn < 3) {
                    assigned = true;
                    sb.append(ch);
                }
            } else {
                // assigned stays false when nothing was appended since the last delimiter, which
                // yields "". Tokens are trimmed even inside quotes, so " a " in quotes becomes
                // "a".
                String tokenStr = assigned ? sb.toString().trim() : "";
                // The test reduces to emptyAllow or a non-empty token. With emptyAllow, "a,,b"
                // gives ["a","","b"]; without it, the result is ["a","b"].
                if (emptyAllow || (emptyAllow == false && tokenStr.isEmpty() == false)) {
                    tokenList.add(tokenStr);
                }
                assigned = false;
                sb = new StringBuilder();
                // wrapOn resets here, so quoting is tracked separately for each field.
                wrapOn = 0;
            }
        }

        // Flushes the last field, which ends at the end of the line rather than at a delimiter.
        // With emptyAllow, "a," yields ["a",""].
        String tokenStr = assigned ? sb.toString().trim() : "";
        if (emptyAllow || (emptyAllow == false && tokenStr.isEmpty() == false)) {
            tokenList.add(tokenStr);
        }
        return tokenList.toArray(new String[tokenList.size()]);

    }

    /**
     * Splits a line on the delimiter, honouring double-quoted fields. The Boolean of the result
     * is true when a quoted field is still open at the end of the line ("going" continues one).
     */
    public static Pair<String[], Boolean> SplitEnclosedText(String lineText, char delimiter, boolean emptyAllow, boolean going) {
        final char _encloseChar = '"';
        char ch;

        if (lineText.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        boolean assigned = false;
        // With going set, parsing starts inside an open quoted field. This lets a field that
        // spilled over from the previous line continue, with delimiters kept as text until a
        // closing quote.
        int wrapOn = going ? 1 : 0;
        ArrayList<String> tokenList = new ArrayList<String>();
        // Tracks the previous character so that a quote preceded by a backslash is kept as text;
        // the backslash itself is also kept. The initial space means a quote in the first position
        // is treated as a real quote.
        char prevCh = ' ';

        for (int c = 0; c < lineText.toCharArray().length; ++c) {
            ch = lineText.toCharArray()[c];
            if (prevCh != '\\' && ch == _encloseChar) {
                // A doubled quote yields one literal quote, and the second quote is skipped by
                // advancing c. A quoted field containing say ""hi"" therefore produces say "hi".
                if (c < lineText.toCharArray().length - 1 && lineText.toCharArray()[c + 1] == _encloseChar) {
                    assigned = true;
                    sb.append(ch);
                    ++c;
                } else {
                    ++wrapOn;
                }
            } else if (wrapOn == 1 || ch != delimiter) {
                if (wrapOn < 3) {
                    assigned = true;
                    sb.append(ch);
                }
            } else {
                String tokenStr = assigned ? sb.toString().trim() : "";
                if (emptyAllow || (emptyAllow == false && tokenStr.isEmpty() == false)) {
                    tokenList.add(tokenStr);
                }
                assigned = false;
                sb = new StringBuilder();
                wrapOn = 0;
                prevCh = ' ';
            }
            prevCh = ch;
        }

        String tokenStr = assigned ? sb.toString().trim() : "";
        if (emptyAllow || (emptyAllow == false && tokenStr.isEmpty() == false)) {
            tokenList.add(tokenStr);
        }
        // The Boolean is true only when a field's quote is still open. For example, a,"b gives
        // (["a","b"], true). Feeding c",d next with going true gives (["c","d"], false).
        return new Pair<String[], Boolean>(tokenList.toArray(new String[tokenList.size()]), wrapOn == 1);
    }

    /**
     * Integer parsing is tried first, so "42" is Integer. "42.5", "1e3", "NaN" and values beyond
     * int range such as "3000000000" are Real, and anything else is Text.
     */
    public static ValueType DecideValueType(String valueText) {
        try {
            Integer.parseInt(valueText);
            return ValueType.Integer;
        } catch (NumberFormatException e1) {
            try {
                Double.parseDouble(valueText);
                return ValueType.Real;
            } catch (NumberFormatException e2) {
                return ValueType.Text;
            }
        }
    }

    /**
     * Patterns tried in order by ConvertStringToDate(String). Entry 0 is also the output pattern
     * of ConvertDateToString(Date).
     */
    private static DateTimeFormatter[] _dateFormater = {
            DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"),
            DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"),
            DateTimeFormat.forPattern("yyyyMMdd HHmmss")
    };

    /**
     * Each failed pattern logs an error and stack trace before the next one is tried, so input in
     * the third format logs twice and then succeeds. If no pattern fits, the method returns null.
     */
    public static Date ConvertStringToDate(String dateTime) {
        for (DateTimeFormatter formater : _dateFormater) {
            try {
                DateTime jodaTime = formater.parseDateTime(dateTime);
                return jodaTime.toDate();
            } catch (Exception e) {
                DiosLogs.error("ConvertStringToDate(" + dateTime + ")");
                DiosLogs.trace(e);
            }
        }

        return null;
    }

    public static String ConvertDateToString(Date dateTime) {
        // Formats with the first pattern, yyyy-MM-dd HH:mm:ss, in Joda's default time zone. The
        // date must not be null.
        return _dateFormater[0].print(dateTime.getTime());
    }

    public static String ConvertDateToString(Date dateTime, String format) {
        // The pattern is compiled on every call. An invalid pattern makes Joda throw
        // IllegalArgumentException.
        DateTimeFormatter formater = DateTimeFormat.forPattern(format);
        return formater.print(dateTime.getTime());
    }

    public static Date ConvertStringToDate(String dateTime, String format) throws Exception {
        DateTimeFormatter formater = DateTimeFormat.forPattern(format);
        // Unlike the one-argument overload, a parse failure propagates to the caller instead of
        // returning null.
        DateTime jodaTime = formater.parseDateTime(dateTime);
        return jodaTime.toDate();
    }

    public static Date ConvertLongToDate(long time) {
        return new Date(time);
    }

    /**
     * Splits text into raw and enclosed parts; true marks text found between the separators.
     * "a[b]c" with "[" and "]" gives (a,false),(b,true),(c,false). The first right separator after
     * a left one closes it, so "[a[b]" yields "a[b". A left separator with no right one leaves the
     * rest, separator included, as one raw part.
     */
    public static List<Pair<String, Boolean>> SplitStringWithTwoSeparator(String orgStr, String leftSep, String rightSep) {
        int fromIndex = 0;
        List<Pair<String, Boolean>> splitStr = new ArrayList<Pair<String, Boolean>>();

        for (; fromIndex < orgStr.length(); ) {
            boolean addRaw = true;

            int sepPos = orgStr.indexOf(leftSep, fromIndex);
            if (sepPos != -1) {
                int sepPos2 = orgStr.indexOf(rightSep, sepPos + leftSep.length());
                if (sepPos2 != -1) {
                    // Raw text is added only when non-empty, so adjacent groups such as "[a][b]"
                    // produce no empty raw parts.
                    if (fromIndex < sepPos) {
                        splitStr.add(new Pair<String, Boolean>(orgStr.substring(fromIndex, sepPos), false));
                    }
                    splitStr.add(new Pair<String, Boolean>(orgStr.substring(sepPos + leftSep.length(), sepPos2), true));
                    fromIndex = sepPos2 + rightSep.length();
                    addRaw = false;
                } else {
                    addRaw = true;
                }
            }
            if (addRaw) {
                // Takes the rest of the string when no complete pair remains. A string that ends
                // exactly at a right separator leaves the loop without this step, so no trailing
                // empty part is added.
                splitStr.add(new Pair<String, Boolean>(orgStr.substring(fromIndex), false));
                break;
            }
        }
        return splitStr;
    }

    /**
     * Split string with two separator like '[', ']' -> ["raw string 1","separated","raw string 2"].
     */
    public static List<String> SplitStringWithTwoSeparator2(String orgStr, String leftSep, String rightSep) {
        int fromIndex = 0;
        List<String> splitStr = new ArrayList<String>();

        for (; fromIndex < orgStr.length(); ) {
            boolean addRaw = true;

            int sepPos = orgStr.indexOf(leftSep, fromIndex);
            if (sepPos != -1) {
                int sepPos2 = orgStr.indexOf(rightSep, sepPos + leftSep.length());
                if (sepPos2 != -1) {
                    if (fromIndex < sepPos) {
                        splitStr.add(orgStr.substring(fromIndex, sepPos));
                    }
                    splitStr.add(orgStr.substring(sepPos + leftSep.length(), sepPos2));
                    fromIndex = sepPos2 + rightSep.length();
                    addRaw = false;
                } else {
                    addRaw = true;
                }
            }
            if (addRaw) {
                splitStr.add(orgStr.substring(fromIndex));
                break;
            }
        }
        return splitStr;
    }

    public static String getCurrentProcessId() {
        // The runtime's name is "pid@host".
        String procStr = ManagementFactory.getRuntimeMXBean().getName();
        // If the name has no "@", the whole runtime name is returned unchanged.
        int pos = procStr.indexOf("@");
        if (pos != -1) {
            return procStr.substring(0, pos);
        }
        return procStr;
    }

    public static boolean isRunningInWindows() {
        return SystemConstants.WINDOWS;
    }

    public static String getPathFromPathName(String pathName) throws IllegalArgumentException {
        // Splits at the last platform separator. On Unix, "/data/a.csv" gives "/data" and "/a.csv"
        // gives "". A bare name such as "a.csv" throws.
        int sepPos = pathName.lastIndexOf(File.separator);
        if (sepPos == -1) {
            throw new IllegalArgumentException("Invalid file path to store: " + pathName);
        }
        return pathName.substring(0, sepPos);
    }

    public static String getNameFromPathName(String pathName) {
        // A name with no platform separator is returned unchanged.
        int sepPos = pathName.lastIndexOf(File.separator);
        if (sepPos == -1) {
            return pathName;
        }
        return pathName.substring(sepPos + 1);
    }

    public static String getExtension(String pathName) {
        // Uses the last dot, so "archive.tar.gz" gives "gz". With no dot, the whole input is
        // returned rather than "".
        int sepPos = pathName.lastIndexOf(".");
        if (sepPos == -1) {
            return pathName;
        }
        return pathName.substring(sepPos + 1);
    }

    public static String getRelativePath(String basePath, String filePath) {
        // Removes basePath plus one separator character and prefixes "./". With base "/base",
        // "/base/x/y" becomes "./x/y". Paths that do not start with basePath are returned
        // unchanged.
        if (filePath.startsWith(basePath)) {
            return "./" + filePath.substring(basePath.length() + 1);
        }
        return filePath;
    }

    public static String getRelativePath(String filePath) {
        // Resolves against the canonical working directory from GetModulePath.
        return getRelativePath(GetModulePath(), filePath);
    }

    public static String getAbsolutePath(String basePath, String filePath) {
        if (filePath == null) {
            return filePath;
        }
        // Only a leading "./" is expanded, so "./x/y" becomes base, separator, "x/y". Null,
        // absolute paths and "../" paths are returned unchanged. This makes the method the inverse
        // of getRelativePath.
        if (filePath.startsWith("./")) {
            return basePath + File.separator + filePath.substring(2);
        }
        return filePath;
    }

    public static String getAbsolutePath(String filePath) {
        return getAbsolutePath(GetModulePath(), filePath);
    }

    /**
     * Stores every non-empty path at the archive root under its bare file name. Two files with the
     * same name from different folders therefore produce a duplicate entry, which ZipOutputStream
     * rejects with a ZipException.
     */
    public static void zipFiles(List<String> storedFiles, String zipFile) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        byte[] buffer = new byte[65536];

        for (String tmpFile : storedFiles) {
            if (tmpFile.isEmpty()) {
                continue;
            }

            ZipEntry ze = new ZipEntry(getNameFromPathName(tmpFile));
            // putNextEntry closes any entry still open, so only the last entry needs the explicit
            // closeEntry after the loop.
            zos.putNextEntry(ze);

            FileInputStream in = new FileInputStream(tmpFile);

            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }

            in.close();
        }

        zos.closeEntry();
        zos.close();

        buffer = null;
    }

    public static List<String> unzipFile(String zipFile, String destFolder, boolean deleteZipFile) throws Exception {
        // Without an error handler, a failed entry is only logged.
        return unzipFile(zipFile, destFolder, deleteZipFile, null);
    }

    /**
     * Unzip the zipFile to the destFolder.
     */
    public static List<String> unzipFile(String zipFile, String destFolder, boolean deleteZipFile, IUnzipErrorHandler errHandler) throws Exception {
        File folder = new File(destFolder);
        if (folder.exists() == false) {
            // mkdir creates only the last folder level. Parent folders of each entry are created
            // later with mkdirs.
            folder.mkdir();
        }
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry ze;
        ze = zis.getNextEntry();
        byte[] buffer = new byte[65536];
        List<String> unpackFile = new ArrayList<String>();
        File baseFolder = new File(destFolder + File.separator);

        while (ze != null) {
            String fileName = ze.getName();
            String filePath = destFolder + File.separator + fileName;
            File newFile = new File(filePath);

            // Compares canonical paths, so an entry name with "../" segments that resolves outside
            // destFolder stops the whole extraction with IOException. Files already written stay
            // on disk.
            if (isInsideFolder(baseFolder, newFile) == false) {
                zis.close();
                throw new IOException("Zip entry is outside of the target folder: " + fileName);
            }

            try {
                // Parent folders are created before each entry, so a file listed before its
                // directory entry still extracts.
                new File(newFile.getParent()).mkdirs();
                // Directory entries are created and recorded, then the loop moves to the next
                // entry without copying any data.
                if (ze.isDirectory()) {
                    newFile.mkdirs();
                    unpackFile.add(filePath);
                    ze = zis.getNextEntry();
                    continue;
                }

                FileOutputStream fos = new FileOutputStream(newFile);
                int len = 0;
                // zis.read returns only the current entry's bytes and signals the end of that
                // entry, so each output file receives exactly one entry.
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
            } catch (Exception ex) {
                DiosLogs.trace(ex);

                if (errHandler != null) {
                    errHandler.onOccurError(newFile, zis, ex.getMessage());
                }
            }

            unpackFile.add(filePath);
            ze = zis.getNextEntry();
        }

        zis.closeEntry();
        zis.close();
        buffer = null;

        // The archive is deleted only after every entry has been processed. The result of delete
        // is not checked.
        if (deleteZipFile) {
            new File(zipFile).delete();
        }
        return unpackFile;
    }

    /**
     * Canonical paths resolve "." and ".." segments before the prefix test. The trailing separator
     * stops a base of "/tmp/out" from accepting "/tmp/out2/x", and an entry "../x" resolves to
     * "/tmp/x", which fails the test.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (basePath.endsWith(File.separator) == false) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Only the exact values 1, 2 and 3 get "st", "nd" and "rd". Every other number, including 0,
     * 11 and negatives, gets "th".
     */
    public static String getOrdinalSurxfix(int num) {
        if (num == 1) {
            return "st";
        }
        if (num == 2) {
            return "nd";
        }
        if (num == 3) {
            return "rd";
        }
        return "th";
    }

    public static int countCharInString(String orgStr, String ch) {
        int count = 0;
        // Only the first character of ch is counted, so "ab" counts the occurrences of 'a'. An
        // empty ch throws StringIndexOutOfBoundsException.
        char ch2 = ch.charAt(0);

        for (int i = 0; i < orgStr.length(); i++) {
            if (ch2 == orgStr.charAt(i)) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Rounds the minute down to a multiple of periodMin and clears the seconds and milliseconds.
     * Example: 10:37:45 with periodMin 15 gives 10:30:00. A periodMin of 0 throws
     * ArithmeticException.
     */
    @SuppressWarnings("deprecation")
    public static Date adjustDateMinute(Date srcTime, int periodMin) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(srcTime);

        int year = currentTime.get(Calendar.YEAR);
        int month = currentTime.get(Calendar.MONTH);
        int day = currentTime.get(Calendar.DATE);
        int hour = currentTime.get(Calendar.HOUR_OF_DAY);
        int minute= currentTime.get(Calendar.MINUTE);

        int gap = minute % periodMin;
        minute -= gap;

        // The six-argument set rewrites the fields with seconds at 0 but leaves milliseconds
        // unchanged, so they are cleared in a separate step. The calendar uses the default time
        // zone.
        currentTime.set(year,month,day,hour,minute,0);
        currentTime.set(Calendar.MILLISECOND, 0);
        return currentTime.getTime();
    }

    /**
     * Null arguments are written as "null". A null array itself returns null instead of "".
     */
    public static String concat(Object... args) {
        if(args == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : args) {
            sb.append(o == null ? "null" : o.toString());
        }
        return sb.toString();
    }

    /**
     * Unicode letters, digits, space characters and '_' are allowed. An empty name passes because
     * the loop never runs.
     */
    public static boolean isValidName(String name){
        for(int i = 0; i < name.length(); i++){
            char temp = name.charAt(i);
            if(!Character.isLetterOrDigit(temp) && !Character.isSpaceChar(temp)&& temp != '_'){
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the same test as isValidName but replaces each rejected character with one '_', so
     * the length is kept and "a-b.c" becomes "a_b_c", which then passes isValidName.
     */
    public static String convertToValidName(String name){
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < name.length(); i++){
            char temp = name.charAt(i);
            if(!Character.isLetterOrDigit(temp) && !Character.isSpaceChar(temp)&& temp != '_'){
                buffer.append("_");
            }else{
                buffer.append(temp);
            }
        }
        return buffer.toString();
    }

    /**
     * Replaces every character that is not allowed in a file name with '_'.
     */
    public static String convertToValidFileName(String name) {
        // Only the listed characters are replaced, each with one '_', so "a:b?.txt" becomes
        // "a_b_.txt". A null name gives "".
        final char[] ILLEGAL_CHARACTERS = { '/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':' };

        if (name == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);

            for (char illegalChar : ILLEGAL_CHARACTERS) {
                if (ch == illegalChar) {
                    ch = '_';
                    break;
                }
            }

            sb.append(ch);
        }

        return sb.toString();
    }

    /**
     * Subtracts the milliseconds and then the seconds in Joda's default time zone, so 10:37:45.123
     * becomes 10:37:00.000 as epoch milliseconds.
     */
    public static long truncateSeconds(long time) {
        DateTime date = new DateTime(time);
        date = date.minusMillis(date.getMillisOfSecond());
        date = date.minusSeconds(date.getSecondOfMinute());
        return date.getMillis();
    }

    /**
     * Returns the part of the input matched by the regular expression, or null if it does not match.
     */
    public static String matchRegExp(String regExpr, String input, boolean isEntireMatch) {
        // The pattern is compiled on every call. With isEntireMatch, matches() requires the whole
        // input to match. Otherwise find() takes the first match, so "\\d+" on "ab12cd34" gives
        // "12" with false and null with true.
        final Matcher matcher = Pattern.compile(regExpr).matcher(input);
        boolean isMatch = false;
        if (isEntireMatch) {
            isMatch = matcher.matches();
        } else {
            isMatch = matcher.find();
        }
        if (!isMatch) {
            return null;
        }
        return input.substring(matcher.start(), matcher.end());
    }

    /**
     * Returns the given group of the first match, or null if the regular expression does not match.
     */
    public static String matchRegExp(String regExpr, String input, int group) {
        // Uses the first match found. Group 0 is the whole match, so "v(\\d+)" on "v12" with group
        // 1 gives "12". A group number above the pattern's count throws IndexOutOfBoundsException,
        // and a group that did not take part returns null.
        final Matcher matcher = Pattern.compile(regExpr).matcher(input);
        boolean isMatch = matcher.find();
        if (!isMatch) {
            return null;
        }
        return matcher.group(group);
    }

    /**
     * Returns the first interface, in enumeration order, that reports a non-empty hardware
     * address. The bytes are written as two uppercase hex digits each, joined by '-'. A plain
     * Exception is thrown when no interface has one.
     */
    public static String getHardwareAddress() throws Exception {
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface network = networkInterfaces.nextElement();

            byte[] mac = network.getHardwareAddress();
            if(mac == null || mac.length == 0){
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                // %02X prints a negative byte as its unsigned value, so each byte becomes exactly
                // two digits.
                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
            }
            return sb.toString();
        }
        throw new Exception();
    }

    /**
     * Returns the first non-loopback IPv4 address across all interfaces in enumeration order. IPv6
     * addresses are passed over, and null is returned when none qualifies.
     */
    public static InetAddress getFirstNonLoopbackAddress() throws SocketException {
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        while (en.hasMoreElements()) {
            NetworkInterface i = en.nextElement();
            Enumeration<InetAddress> en2 = i.getInetAddresses();
            while (en2.hasMoreElements()) {
                InetAddress addr = en2.nextElement();
                if (!addr.isLoopbackAddress()) {
                    if (addr instanceof Inet4Address) {
                        return addr;
                    }
                    if (addr instanceof Inet6Address) {

                    }
                }
            }
        }
        return null;
    }

    public static String URLEncoded(String str) {
        try {
            // URLEncoder form-encodes a space as '+'. A literal '+' is already escaped to %2B, so
            // replacing '+' changes only spaces: "a b+c" becomes "a%20b%2Bc".
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str;
        }
    }

    public static String URLDecoded(String enc) {
        try {
            // Turns %20 back into '+' so the form decoder reads it as a space. "a%20b%2Bc" decodes
            // to "a b+c". A bare '+' in the input also decodes to a space.
            return URLDecoder.decode(enc.replace("%20", "+"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return enc;
        }
    }

    /**
     * Appends digitNum characters drawn from the 62 ASCII letters and digits after the prefix and
     * a hyphen. Math.random is below 1, so the index stays within 0..61. A digitNum of 0 or less
     * yields just the prefix and "-".
     */
    public static String makeId(String prefix, int digitNum) {
        StringBuilder sb = new StringBuilder();
        String possible = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        sb.append(prefix).append("-");

        for (int i = 0; i < digitNum; i++) {
            sb.append(possible.charAt((int) Math.floor(Math.random() * possible.length())));
        }

        return sb.toString();
    }

    /**
     * Parses a sample in the first pattern, prints the Date, formats it back with the default
     * pattern and prints a concat result, "A B C".
     */
    public static void main(String[] args) {
        Date date = ConvertStringToDate("2014-04-15 01:02:03");

        System.out.println(date);
        System.out.println(ConvertDateToString(date));
        System.out.println(concat("A", " ", "B", " ", "C"));
    }
}
