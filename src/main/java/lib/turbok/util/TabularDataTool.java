package lib.turbok.util;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import lib.turbok.common.IController;
import lib.turbok.common.IIndexer;
import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;
import lib.turbok.data.Column;
import lib.turbok.data.Columns;
import lib.turbok.data.EngineParams;
import lib.turbok.data.FileMapStore;
import lib.turbok.data.RowIndexerManager;
import lib.turbok.data.TabularDataCreator;
import lib.turbok.data.processing.GroupingData;
import lib.turbok.data.processing.IntroSort;
import lib.turbok.data.processing.ParallelSort;
import lib.turbok.data.processing.TabularComparator;
import lib.turbok.task.ITaskMonitor;

/**
 * 표형식의 자료를 다루는 데 필요한 다양한 함수들을 제공한다.
 */
public class TabularDataTool {

  /**
   * Row count that must be exceeded, together with EngineParams.C.WORK_PROC above 256, before
   * sortedIndex uses ParallelSort. For example, 400001 rows qualify and 400000 do not.
   */
  private static long _parallelLimit = 400000;

  /**
   * 지정된 자료를 지정순서대로 소팅을 하여 Index배열을 생성한다. 대개 이 함수에서 생성된 인덱스는 자료를 저장하는
   * Physical 배열을 변경하지 않기 때문에 자료 출력에 사용된다.
   *
   * @param sourceData
   * @param sortColIdx
   * @param sortOrder
   * @return
   * @throws Exception
   */
  public static IIndexer sortedIndex(ITabularData sourceData, int[] sortColIdx, int[] sortOrder) throws Exception {
    // Registers the result in RowIndexerManager, so a later call with the same data, columns and
    // order gets the cached indexer back.
    return sortedIndex(sourceData, sortColIdx, sortOrder, true);
  }

  /**
   * 지정된 자료를 지정순서대로 소팅을 하여 Index배열을 생성한다. 대개 이 함수에서 생성된 인덱스는 자료를 저장하는
   * Physical 배열을 변경하지 않기 때문에 자료 출력에 사용된다.
   *
   * @param sourceData 소팅 소스가 되는 대상 자료객체
   * @param sortColIdx 소팅 Column 인덱스 배열
   * @param sortOrder  소팅 Order 배열(asending = 1, descending = -1)
   * @param register   소팅 관리자에 등록 여부
   * @return
   * @throws Exception
   */
  public static IIndexer sortedIndex(ITabularData sourceData, int[] sortColIdx, int[] sortOrder, boolean register)
      throws Exception {
    // Sorts with useMemory false and no controller handed to IntroSort.
    return sortedIndex(sourceData, sortColIdx, sortOrder, register, false, null);
  }

  /**
   * A cached indexer for the same data, columns and order is returned as is, and then register,
   * useMemory and controller have no effect. sortOrder may be null, which means every column
   * ascends; otherwise it needs at least as many entries as sortColIdx.
   */
  public static IIndexer sortedIndex(ITabularData sourceData, int[] sortColIdx, int[] sortOrder, boolean register,
                                     boolean useMemory, IController controller) throws Exception {
    IIndexer indexer = null;

    // Data with zero or one row gives null rather than an indexer, so callers must handle null.
    if (sourceData.getRowSize() < 2) {
      return null;
    }

    if (RowIndexerManager.hasSortedIndexer(sourceData, sortColIdx, sortOrder)) {
      return RowIndexerManager.getSortedIndexer(sourceData, sortColIdx, sortOrder);
    }

    TabularComparator comparator = new TabularComparator(sourceData);

    for (int i = 0; i < sortColIdx.length; i++) {
      // The comparator treats only an order value of 1 as ascending; every other value is taken as
      // descending.
      comparator.addCompareInfo(sortColIdx[i], (sortOrder == null || sortOrder[i] == 1));
    }

    // Both conditions must hold for the parallel path; otherwise IntroSort runs, and only that
    // path uses useMemory and controller.
    if (EngineParams.C.WORK_PROC > 256 && sourceData.getRowSize() > _parallelLimit) {
      indexer = new ParallelSort(comparator, EngineParams.C.WORK_PROC).doSorting();
    } else {
      indexer = new IntroSort(comparator).doSorting(useMemory, controller);
    }

    comparator = null;

    // Only orders with no descending column are marked as a sorted index on the sort columns.
    if (allAscending(sortOrder)) {    // SORTED INDEX 설정
      indexer.setSortedIndex(sortColIdx);
    }

    // Registration happens after marking, so a cached indexer keeps its sorted-index columns.
    if (register) {
      RowIndexerManager.registerSortedIndex(indexer, sourceData, sortColIdx, sortOrder);
    }

    return indexer;
  }

  /**
   * Returns true for a null order; only the value -1 counts as descending here.
   */
  private static boolean allAscending(int[] sortOrder) {
    if (sortOrder == null) {
      return true;
    }

    for (int order : sortOrder) {
      if (order == -1) {
        return false;
      }
    }

    return true;
  }

  /**
   * 지정된 자료에 사용된 Column 정보를 출력하는 데, 수직(vertical), 수평(horizontal)형식이 선택 가능하다.
   *
   * @param data
   * @param vertical
   */
  public static void printColumn(ITabularData data, boolean vertical) {
    // Vertical mode prints the column index and name on each line; horizontal mode prints
    // tab-prefixed names on one line and ends it afterwards.
    for (long col = 0; col < data.getColumnSize(); col++) {
      if (vertical) {
        System.out.println(col + ": " + data.getColumnName(col));
      } else {
        System.out.print("\t" + data.getColumnName(col));
      }
    }
    if (!vertical) {
      System.out.println("");
    }
  }

  /**
   * 자료의 시작행 부터 지정 개수만큼의 자료를 출력한다. 이 함수는 지정 자료의 전체 컬럼에 대한 자료를 일괄 출력한다.
   *
   * @param data
   * @param startRow
   * @param length
   */
  public static void printData(ITabularData data, long startRow, long length) {
    // A start row at or beyond the row count prints a message instead of rows.
    if (startRow >= data.getRowSize()) {
      System.out.println("\tNo data in the condition.");
      return;
    }

    // Stops at the last row even when length reaches further. With 10 rows, startRow 8 and length
    // 5, only rows 8 and 9 print.
    for (long l = 0; l < length; l++) {
      long row = l + startRow;
      if (row >= data.getRowSize()) {
        break;
      }

      System.out.print(row);
      for (long col = 0; col < data.getColumnSize(); col++) {
        Object value = null;
        // Errors from getCell are swallowed, so an unreadable cell prints as $null$, the same as a
        // real null.
        try {
          value = data.getCell(col, row);
        } catch (Exception e) {
        }
        System.out.print("\t" + (value == null ? "$null$" : value.toString()));
      }
      System.out.println("");
    }
  }

  /**
   * 자료의 시작행 부터 지정 개수만큼의 자료를 출력한다. 이 함수는 지정된 컬럼들의 자료만 출력한다.
   *
   * @param data
   * @param startRow
   * @param length
   * @param colIdx
   */
  public static void printData(ITabularData data, long startRow, long length, String colIdx) {
    if (startRow >= data.getRowSize()) {
      System.out.println("\tNo data in the condition.");
      return;
    }

    // The column list comes from UsefulTool.ParseIndexString; a null or empty result prints
    // nothing, not even the no-data message.
    int[] colIdxPrint = UsefulTool.ParseIndexString(colIdx, false);

    if (colIdxPrint == null || colIdxPrint.length <= 0) {
      return;
    }

    for (long l = 0; l < length; l++) {
      long row = l + startRow;
      if (row >= data.getRowSize()) {
        break;
      }

      System.out.print(row);
      for (int tmpCol : colIdxPrint) {
        long col = tmpCol;

        Object value = null;
        try {
          value = data.getCell(col, row);
        } catch (Exception e) {
        }
        System.out.print("\t" + (value == null ? "$null$" : value.toString()));
      }
      System.out.println("");
    }
  }


  /**
   * 텍스트파일의 자료를 분석하여 Column정보를 산출한다
   */
  public static Columns analyzeColumn(String textFile, String delimiter, boolean nameAtHead, boolean quoteWrap,
                                      String encoding) throws Exception {

    // At most 30 non-empty, tokenized lines are sampled; empty lines and lines with no tokens are
    // not counted.
    int _maxLineNum_ = 30;

    TextFileLineReader lineReader = new TextFileLineReader(textFile, encoding);
    Columns columns = null;

    try {
      int lineNum = 0;
      String lineText = null;

      // Only the first character of delimiter is used, so an empty delimiter throws
      // StringIndexOutOfBoundsException.
      char delChar = delimiter.charAt(0);

      while (((lineText = lineReader.getNextLine()) != null) && (lineNum < _maxLineNum_)) {

        if (lineText.isEmpty()) {
          continue;
        }

        String[] tokenList = UsefulTool.SplitLineText(lineText, delChar, quoteWrap);
        if (tokenList == null || tokenList.length == 0) {
          continue;
        }

        // The first tokenized line fixes the column count, with names taken from that header or
        // made up as COL1, COL2 and so on. Extra tokens on later lines are ignored.
        if (columns == null) {
          columns = new Columns();
          for (int index = 0; index < tokenList.length; index++) {
            columns.addColumn(new Column(nameAtHead ? tokenList[index] : ("COL" + (index + 1))));
          }
        }

        // 자료 유형을 결정한다.
        if ((lineNum == 0 && !nameAtHead) || lineNum > 0) {
          // When nameAtHead is set, the header line is left out of typing. Empty tokens do not
          // vote. A column's type only widens: a decided type replaces the current one only when
          // its ValueType.toInteger rank is higher.
          for (int index = 0; index < Math.min(columns.size(), tokenList.length); index++) {
            String token = tokenList[index];
            if (token.isEmpty()) {
              continue;
            }

            Column column = columns.getColumn(index);

            ValueType oldType = column.getValueType();

            // Text is treated as final, so such a column needs no further parsing.
            if (oldType == ValueType.Text) {
              continue;
            }

            ValueType valueType = UsefulTool.DecideValueType(token);
            if (ValueType.toInteger(valueType) > ValueType.toInteger(oldType)) {
              column.setValueType(valueType);
            }
          }
        }

        lineNum++;
      }

    } finally {
      // The reader is closed even when reading or splitting throws.
      lineReader.close();
    }

    if (columns != null) {  // 유형이 결정되지 않은 컬럼은 Text로 지정한다.
      for (int c = 0; c < columns.size(); c++) {
        Column column = columns.getColumn(c);
        if (column.getValueType() == ValueType.Unknown) {
          column.setValueType(ValueType.Text);
        }
      }

      return columns;
    }

    // Reached only when no line produced tokens, so the result is null.
    return columns;
  }


  /**
   * 텍스트파일의 자료를 DataStore로 자동으로 변환한다. 자동 변환 시 Column 정보는 텍스트자료를 분석하여 만들어 진다.
   *
   * @param textFile
   * @param delimiter
   * @param nameAtHead
   * @param quoteWrap
   * @param dataFilePath
   * @param strFilePath
   * @param jobMonitor
   * @param encoding
   * @return
   * @throws Exception
   */

  public static FileMapStore makeDataStoreFromFileAuto(String textFile, String delimiter, boolean nameAtHead,
                                                       boolean quoteWrap, String dataFilePath, String strFilePath, ITaskMonitor jobMonitor, String encoding)
      throws Exception {

    // The same delimiter, header flag, quote setting and encoding are used for the sampling pass
    // and the full load, so column count and positions match.
    Columns columns = analyzeColumn(textFile, delimiter, nameAtHead, quoteWrap, encoding);
    FileMapStore store = new FileMapStore(columns, dataFilePath, strFilePath);
    makeDataStoreFromFile(store, textFile, encoding, delimiter, nameAtHead, quoteWrap, jobMonitor);
    return store;
  }


  /**
   * 텍스트파일의 자료를 DataStore로 변환한다.
   *
   * @param textFile
   * @param delimiter
   * @param nameAtHead
   * @param quoteWrap
   * @param columns
   * @param dataFilePath
   * @param strFilePath
   * @return
   * @throws Exception
   */
  public static FileMapStore makeDataStoreFromFile(String textFile, String delimiter, boolean nameAtHead,
                                                   boolean quoteWrap, Columns columns, String dataFilePath, String strFilePath,
                                                   ITaskMonitor jobMonitor) throws Exception {

    FileMapStore store = new FileMapStore(columns, dataFilePath, strFilePath);
    // This overload always reads the file as UTF-8.
    makeDataStoreFromFile(store, textFile, "UTF-8", delimiter, nameAtHead, quoteWrap, jobMonitor);
    return store;
  }

  /**
   * Appends the file's records after the rows the store already has, and keeps those rows. In
   * quote mode one record can span several physical lines. A monitor returning false ends the load
   * early, and the rows stored so far stay.
   */
  public static void makeDataStoreFromFile(ITabularData store, String textFile, String charEncoding, String delimiter,
                                           boolean nameAtHead, boolean quoteWrap, ITaskMonitor jobMonitor) throws Exception {

    TextFileLineReader lineReader = new TextFileLineReader(textFile, charEncoding);
    String lineText = "";

    char delChar = delimiter.charAt(0);

    // Starting at the current row count is what makes the load an append.
    long row = store.getRowSize();
    String[] tokenList = null;
    boolean needMore = false;

    try {
      while ((lineText = lineReader.getNextLine()) != null) {
        if (lineText.isEmpty()) {    //EMPTY LINE Skip
          continue;
        }

        // The parameter is cleared after use, so only the first non-empty line is skipped as the
        // header.
        if (nameAtHead) {        // 첫 라인이 Column Header이면 이 라인에 대한 처리 과정을 Skip한다.
          nameAtHead = false;
          continue;
        }

        if (quoteWrap) {
          // needMore carries whether the previous line left a record open; the second value of the
          // result becomes the new needMore.
          Pair<String[], Boolean> p = UsefulTool.SplitEnclosedText(lineText, delChar, true, needMore);
          if (p == null) {
            continue;
          }

          // A new record replaces the tokens of the previous one.
          if (!needMore) {
            tokenList = p.first();
          } else {
            // Continuation: the new line's first token is joined to the open last field with a
            // line feed, and its other tokens are appended. For example, ["a","b"] plus ["c","d"]
            // becomes ["a","b\nc","d"]. If no record was open yet, the continuation tokens are
            // dropped.
            if (tokenList != null) {
              String[] next = p.first();

              int i = tokenList.length - 1;
              String s = tokenList[i];
              tokenList[i] = s + "\n" + next[0];

              if (next.length >= 2) {
                String[] merged = new String[tokenList.length + next.length - 1];

                for (int k = 0; k < tokenList.length; k++) {
                  merged[k] = tokenList[k];
                }
                for (int k = 1; k < next.length; k++) {
                  merged[tokenList.length + k - 1] = next[k];
                }

                tokenList = merged;
              }
            }
          }

          needMore = p.second();
          // Nothing is stored while a record stays open. A record still open at the end of the
          // file is never written.
          if (needMore) {
            continue;
          }

        } else {
          // Without quote handling, each non-empty line is exactly one record.
          tokenList = UsefulTool.SplitLineText(lineText, delChar, quoteWrap);
        }


        if (tokenList != null && tokenList.length != 0) {
          // Column 개수가 다를 경우 저장소의 Column Size를 기준으로 한다.
          for (int index = 0; index < tokenList.length && index < (int) store.getColumnSize(); index++) {
            // An empty token is stored as null; any other token is passed to setCell as text.
            store.setCell(index, row, (tokenList[index].isEmpty() ? null : tokenList[index]));
          }

          // Short records are padded so that every column of the new row is set. With 5 columns
          // and 3 tokens, columns 3 and 4 get null.
          for (int index = tokenList.length; index < (int) store.getColumnSize(); index++) {
            store.setCell(index, row, null);
          }

          row++;

          // The monitor gets the running row count after each stored record.
          if (jobMonitor != null && !jobMonitor.OnProgress(null, row)) {
            break;  // Interrupted.
          }
        }
      }
    } finally {
      // The file is closed also when a line fails to read or store.
      lineReader.close();
    }
  }

  /**
   * DB Query로 부터 자료를 읽어들여 FileMapStore에 등록한다.
   *
   * @param conn
   * @param query
   * @return
   * @throws Exception
   */
  public static FileMapStore makeDataStoreFromDB(Connection conn, String query) throws Exception {
    // Data and string files get generated unique paths, and the MySQL streaming setting stays off.
    return makeDataStoreFromDB(conn,
        query,
        TabularDataCreator.getUniqueDataFilePath(true),
        DataFileManager.generateUniqueFile("_strd", "dmap", true), false);
  }


  /**
   * DB Query로 부터 자료를 읽어들여 FileMapStore에 등록한다.
   *
   * @param conn
   * @param query
   * @return
   * @throws Exception
   */
  public static FileMapStore makeDataStoreFromDB(Connection conn, String query, boolean isMySQL) throws Exception {
    // Same generated paths as the two-argument form, with the MySQL setting passed through.
    return makeDataStoreFromDB(conn,
        query,
        TabularDataCreator.getUniqueDataFilePath(true),
        DataFileManager.generateUniqueFile("_strd", "dmap", true), isMySQL);
  }

  /**
   * DB Query로 부터 자료를 읽어들여 FileMapStore에 등록한다.
   *
   * @param conn
   * @param query
   * @return
   * @throws Exception
   */
  public static FileMapStore makeDataStoreFromDB(Connection conn, String query, String dataFilePath,
                                                 String strFilePath, boolean isMySQL) throws Exception {

    // The connection is never closed here; the caller still owns it.
    Statement stmt = conn.createStatement();
    ResultSet rs = null;
    FileMapStore ds = null;

    try {
      if (isMySQL) {
        // With MySQL Connector/J, a fetch size of Integer.MIN_VALUE asks for results to be
        // streamed row by row instead of loaded whole into memory.
        stmt.setFetchSize(java.lang.Integer.MIN_VALUE);
      }

      rs = stmt.executeQuery(query);

      ResultSetMetaData colInfos = rs.getMetaData();

      Columns columns = new Columns();
      // JDBC column numbers start at 1. Each column takes its label as name and gets its type from
      // ValueType.getTypeFromJDBCTypes.
      for (int c = 1; c <= colInfos.getColumnCount(); c++) {
        Column column = new Column(colInfos.getColumnLabel(c),
            ValueType.getTypeFromJDBCTypes(colInfos.getColumnType(c)));
        columns.addColumn(column);
      }

      ds = new FileMapStore(columns, dataFilePath, strFilePath);

      long row = 0;
      while (rs.next()) {
        for (int c = 1; c <= colInfos.getColumnCount(); c++) {
          // Every value is read with getString and stored at the zero-based column c - 1;
          // conversion to the column type is left to the store.
          ds.setCell(c - 1, row, rs.getString(c));
        }
        row++;
      }

      return ds;

    } catch (Exception xe) {
      // A store that was already created and partly filled is cleared and deleted before the
      // exception is rethrown, so a failed load leaves no files behind.
      if (ds != null) {
        ds.clearAndDelete(true);
      }
      throw xe;

    } finally {
      // The result set and statement are closed on success and on failure.
      if (rs != null) {
        rs.close();
      }

      if (stmt != null) {
        stmt.close();
      }
    }
  }

  private static void writeLine(Writer out, String lineText, boolean lineFeed) throws IOException {
    // A line feed is added only when lineFeed is set, which makes compact output a single line.
    out.write(lineText + (lineFeed ? "\n" : ""));
  }

  /**
   * Row 데이터를 JSON String포맷으로 변환하여 출력한다.
   */
  public static void writeToJSON(ITabularData data, Writer out, long row, List<Long> colIdx, String indent,
                                 boolean readableOn) throws Exception {

    // DateTime cells are written to the minute; seconds are dropped.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    // Every value is written as a JSON string, numbers included. With an empty indent and
    // readableOn off, a row with A=1 and B=x becomes {"A":"1","B":"x"}.
    writeLine(out, indent + "{", readableOn);

    boolean firstWritten = false;
    for (Long col : colIdx) {

      // Tabs become four spaces and carriage returns are dropped; then backslashes and quotes are
      // escaped and line feeds become the two characters backslash n, so each value stays on one
      // output line.
      String colValue = jsonText(cellText(data, col, row, dateFormat).replace("\t", "    ").replace("\r", ""));

      // The comma goes before every member except the first, so no trailing comma appears.
      writeLine(out, (readableOn ? (indent + "  ") : indent) + (firstWritten ? "," : "")
              + "\"" + jsonText(data.getColumnName(col)) + "\":"
              + "\"" + colValue + "\"",
          readableOn);

      firstWritten = true;
    }

    writeLine(out, indent + "}", readableOn);
  }


  /**
   * Row데이터를 JSON String포맷 배열로 변환하여 출력한다.
   */
  public static void writeToJSON(ITabularData data, Writer out, String wrapTag, List<Long> colIdx,
                                 String indent) throws Exception {

    // A null indent is treated as empty, which selects compact output.
    if (indent == null) {
      indent = "";
    }

    boolean readableOn = !indent.isEmpty();

    // Writes a "wrapTag":[...] member rather than a whole object, so the caller supplies the
    // surrounding braces; wrapTag is written as given.
    writeLine(out, indent + "\"" + wrapTag + "\":", readableOn);
    writeLine(out, indent + "[", readableOn);

    for (long row = 0; row < data.getRowSize(); row++) {
      // The separating comma has no line feed of its own, so in readable mode it starts the next
      // row's opening line.
      if (row > 0) {
        writeLine(out, ",", false);
      }
      // In readable mode each row is indented two spaces deeper than the array.
      writeToJSON(data, out, row, colIdx, readableOn ? ("  " + indent) : indent, readableOn);
    }

    writeLine(out, indent + "]", readableOn);
  }

  /**
   * Escapes backslashes, quotes, line breaks and tabs, so the text fits inside a JSON string.
   */
  static String jsonText(String text) {
    // Backslashes are escaped first; if quotes went first, the backslash added before a quote
    // would be doubled again, turning a"b into a\\"b instead of a\"b.
    return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
        .replace("\t", "\\t");
  }

  /**
   * 셀 값을 문자열로 변환한다. null은 빈 문자열이 된다.
   */
  private static String cellText(ITabularData data, long col, long row, SimpleDateFormat dateFormat) throws Exception {
    // Null becomes an empty string. Casting to Date or Double relies on the cell object matching
    // its column type, or a ClassCastException follows.
    Object cellObj = data.getCell(col, row);
    if (cellObj == null) {
      return "";
    } else if (data.getColumnType(col) == ValueType.DateTime) {
      return dateFormat.format((Date) cellObj);
    } else if (data.getColumnType(col) == ValueType.Real) {
      Double doubleVal = (Double) cellObj;
      // Whole reals lose the fraction part, so 3.0 gives "3", while 2.5 falls through to "2.5".
      if (doubleVal.longValue() == doubleVal.doubleValue()) {
        return doubleVal.longValue() + "";
      }
    }
    return cellObj.toString();
  }

  /**
   * Row데이터를 XML포맷으로 출력한다. wrapTag 안에 행마다 row 요소, 그 안에 컬럼 이름의 요소를 쓴다.
   */
  public static void writeToXML(ITabularData data, Writer out, String wrapTag, List<Long> colIdx, String indent)
      throws Exception {

    if (indent == null) {
      indent = "";
    }

    // As in writeToJSON, an empty or null indent turns off line breaks.
    boolean readableOn = !indent.isEmpty();
    // Each level adds two spaces in readable mode: an indent of two spaces gives rows four and
    // columns six. In compact mode every level uses the plain indent.
    String rowIndent = readableOn ? ("  " + indent) : indent;
    String colIndent = readableOn ? ("  " + rowIndent) : indent;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    writeLine(out, indent + "<" + wrapTag + ">", readableOn);
    for (long row = 0; row < data.getRowSize(); row++) {
      writeLine(out, rowIndent + "<row>", readableOn);
      for (Long col : colIdx) {
        // Ampersands are replaced first so that the entities added next are not escaped again.
        // Column names and wrapTag are written as given, so they must already be valid XML names.
        String colValue = cellText(data, col, row, dateFormat).replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;");
        String colName = data.getColumnName(col);
        writeLine(out, colIndent + "<" + colName + ">" + colValue + "</" + colName + ">", readableOn);
      }
      writeLine(out, rowIndent + "</row>", readableOn);
    }
    writeLine(out, indent + "</" + wrapTag + ">", readableOn);
  }

  /**
   * 객체의 비교를 수행한다.
   */
  public static int compareValue(Object v1, Object v2) {
    // Nulls sort after any value: null against a value gives 1, a value against null gives -1, and
    // two nulls give 0. Strings compare ignoring case. Long and Double compare by the sign of
    // their difference, so 3L against 2.5 gives 1. Every other type pairing throws
    // IllegalArgumentException.
    int result = 0;

    if (v1 == null) {
      result = ((v2 == null) ? 0 : 1);
    } else if (v2 == null) {
      result = -1;
    } else {
      if (v1 instanceof String && v2 instanceof String) {
        result = ((String) v1).compareToIgnoreCase((String) v2);
      } else if (v1 instanceof Long) {
        if (v2 instanceof Long) {
          result = ((Long) v1).compareTo((Long) v2);
        } else if (v2 instanceof Double) {
          double v = ((Long) v1).longValue() - ((Double) v2);
          result = ((v < 0) ? -1 : (v > 0 ? 1 : 0));
        } else {
          throw new IllegalArgumentException("COMPARING TYPE MISMTCH.");
        }
      } else if (v1 instanceof Double) {
        if (v2 instanceof Double) {
          result = ((Double) v1).compareTo((Double) v2);
        } else if (v2 instanceof Long) {
          double v = ((Double) v1) - ((Long) v2).longValue();
          result = ((v < 0) ? -1 : (v > 0 ? 1 : 0));
        } else {
          throw new IllegalArgumentException("COMPARING TYPE MISMTCH.");
        }
      } else if (v1 instanceof Date && v2 instanceof Date) {
        result = ((Date) v1).compareTo((Date) v2);
      } else {
        throw new IllegalArgumentException("COMPARING TYPE MISMTCH.");
      }
    }
    return result;
  }

  /**
   * 객체 배열의 비교를 수행한다.
   */
  public static int compareValue(Object[] r1, Object[] r2) {
    // Compares element by element until the first difference. Over a shared prefix the longer
    // array is greater, so [1,"a"] against [1] gives 1. Null arrays follow the same nulls-last
    // rule.
    int result = 0;
    if (r1 == null) {
      result = (r2 == null) ? 0 : 1;
    } else if (r2 == null) {
      result = -1;
    } else {
      int minLength = (r1.length < r2.length) ? r1.length : r2.length;
      int index = 0;

      while (result == 0 && index < minLength) {
        result = compareValue(r1[index], r2[index]);

        index++;
      }
      if (result == 0 && r1.length != r2.length) {
        result = ((r1.length > r2.length) ? 1 : -1);
      }
    }
    return result;
  }

  /**
   * Only the first length elements are compared and the array lengths are otherwise ignored;
   * length beyond either array throws ArrayIndexOutOfBoundsException.
   */
  public static int compareValue(Object[] r1, Object[] r2, int length) {
    int result = 0;
    if (r1 == null) {
      result = (r2 == null) ? 0 : 1;
    } else if (r2 == null) {
      result = -1;
    } else {
      int index = 0;

      while (result == 0 && index < length) {
        result = compareValue(r1[index], r2[index]);
        index++;
      }
    }
    return result;
  }


  /**
   * 2개의 자료 데이터세트에 완전히 동일한 컬럼이 있는지를 판별한다.
   *
   * @param data1
   * @param data2
   * @return
   */
  public static boolean hasSameColumns(ITabularData data1, ITabularData data2) {

    // Columns must match position by position, with names equal ignoring case and identical types;
    // the loop stops at the first mismatch.
    if (data1.getColumnSize() != data2.getColumnSize()) {
      return false;
    }

    boolean isEq = true;
    long col = 0;
    while (isEq && col < data1.getColumnSize()) {
      isEq = data1.getColumnName(col).equalsIgnoreCase(data2.getColumnName(col))
          && (data1.getColumnType(col) == data2.getColumnType(col));

      col++;
    }

    return isEq;
  }

  /**
   * 두개의 자료파일에 대한 Compare를 수행하여 결과를 resultDs에 추가한다.
   */
  public static void compareTabularData(ITabularData data1, String keys1,
                                        ITabularData data2, String keys2, FileMapStore resultDs) throws Exception {

    // Appends diff rows to resultDs: a code in column 0, a row number in column 1, then the row's
    // values. A null or empty input on either side adds nothing.
    if (data1 == null || data1.getRowSize() == 0) {
      return;
    }

    if (data2 == null || data2.getRowSize() == 0) {
      return;
    }

    if (!hasSameColumns(data1, data2)) {
      throw new IllegalArgumentException("data1 and data2 muse have same columns.");
    }

    // Key lists are resolved against each dataset separately, so the key names may differ as long
    // as their counts match.
    int[] keyIdx1 = UsefulTool.GenerateColumnIndexArray(keys1, data1);
    int[] keyIdx2 = UsefulTool.GenerateColumnIndexArray(keys2, data2);

    if (keyIdx1 == null || keyIdx2 == null || keyIdx1.length != keyIdx2.length) {
      throw new IllegalArgumentException("keys1 and key2 muse have same dimension.");
    }

    GroupingData grpData1 = new GroupingData(data1);
    GroupingData grpData2 = new GroupingData(data2);

    grpData1.startGrouping(keyIdx1, true);
    grpData2.startGrouping(keyIdx2, true);

    // Each side is moved onto its first group before the loop compares current groups.
    grpData1.moveToNextGroup();
    grpData2.moveToNextGroup();

    // Diff rows go after any rows resultDs already holds.
    long rowPos = resultDs.getRowSize();

    while (!grpData1.isNavigatingDone() || !grpData2.isNavigatingDone()) {
      int cmpFlag = grpData1.compareTo(grpData2);
      // A key present only in data1 gives a D row with data1's values and its row number, found
      // through convIndex of the group start.
      if (cmpFlag < 0) {
        resultDs.setCell(0, rowPos, "D");
        resultDs.setCell(1, rowPos, grpData1.convIndex(grpData1.getGroupStartPos()));
        // grpData2's column count bounds the loop, and it equals data1's because of the column
        // check above.
        for (long col = 0; col < grpData2.getColumnSize(); col++) {
          resultDs.setCell(col + 2, rowPos, grpData1.getCell(col, 0));
        }
        rowPos++;

        grpData1.moveToNextGroup();

      } else if (cmpFlag > 0) {
        resultDs.setCell(0, rowPos, "I");
        resultDs.setCell(1, rowPos, grpData2.convIndex(grpData2.getGroupStartPos()));
        for (long col = 0; col < grpData2.getColumnSize(); col++) {
          resultDs.setCell(col + 2, rowPos, grpData2.getCell(col, 0));
        }
        rowPos++;

        grpData2.moveToNextGroup();

      } else {
        // Equal keys: the first rows of the two groups are compared column by column until the
        // first difference. Identical rows produce no output, and rows after the first in a group
        // are never examined.
        int compResult = 0;

        long col = 0;
        while (compResult == 0 && col < grpData2.getColumnSize()) {
          compResult = compareValue(grpData1.getCell(col, 0), grpData2.getCell(col, 0));
          col++;
        }

        if (compResult != 0) {    // Update
          resultDs.setCell(0, rowPos, "U");
          // A U row carries data1's row number but data2's values.
          resultDs.setCell(1, rowPos, grpData1.convIndex(grpData1.getGroupStartPos()));

          for (long valueCol = 0; valueCol < grpData2.getColumnSize(); valueCol++) {
            resultDs.setCell(valueCol + 2, rowPos, grpData2.getCell(valueCol, 0));
          }
          rowPos++;
        }

        grpData1.moveToNextGroup();
        grpData2.moveToNextGroup();
      }
    }
  }

  /**
   * Builds the result layout (CUD text, ROWNUM integer, then data1's columns) in a new uniquely
   * named file and fills it. Unlike the other overload, a null or empty input returns null instead
   * of a store.
   */
  public static FileMapStore compareTabularData(ITabularData data1, String keys1,
                                                ITabularData data2, String keys2) throws Exception {

    if (data1 == null || data1.getRowSize() == 0) {
      return null;
    }

    if (data2 == null || data2.getRowSize() == 0) {
      return null;
    }

    if (!hasSameColumns(data1, data2)) {
      throw new IllegalArgumentException("data1 and data2 muse have same columns.");
    }

    int[] keyIdx1 = UsefulTool.GenerateColumnIndexArray(keys1, data1);
    int[] keyIdx2 = UsefulTool.GenerateColumnIndexArray(keys2, data2);

    if (keyIdx1 == null || keyIdx2 == null || keyIdx1.length != keyIdx2.length) {
      throw new IllegalArgumentException("keys1 and key2 muse have same dimension.");
    }

    Columns columns = new Columns();
    columns.addColumn("CUD", ValueType.Text);
    columns.addColumn("ROWNUM", ValueType.Integer);

    for (long col = 0; col < data1.getColumnSize(); col++) {
      columns.addColumn(data1.getColumnName(col), data1.getColumnType(col));
    }

    String dataFilePath = DataFileManager.generateUniqueFile("_data", "dmap", true);

    FileMapStore resultDs = new FileMapStore(columns, dataFilePath);

    compareTabularData(data1, keys1, data2, keys2, resultDs);

    return resultDs;
  }


  /**
   * Column들을 Json형태로 생성한다.
   */
  public static String genMetaAsJson(ITabularData ds, boolean withInitData) throws Exception {
    // Produces JSON members without outer braces: columnCount, recordCount, a columns array of
    // name and type objects, and optionally the records of every row.
    StringBuilder sb = new StringBuilder();

    sb.append("\"columnCount\":").append(ds.getColumnSize())
        .append(",\"recordCount\":").append(ds.getRowSize());

    sb.append(",\"columns\":[");

    for (long c = 0; c < ds.getColumnSize(); c++) {
      if (c > 0) {
        sb.append(",");
      }

      sb.append("{\"name\":\"").append(jsonText(ds.getColumnName(c))).append("\"");
      // The type is written as its toString text.
      sb.append(",\"type\":\"").append(ds.getColumnType(c).toString()).append("\"}");
    }
    sb.append("]");

    if (withInitData) {
      sb.append(",").append(genRecordsAsJson(ds, 0, ds.getRowSize()));
    }

    return sb.toString();
  }

  /**
   * 표형자료를 URL인코딩된 JSON포맷으로 읽어들임
   */
  public static String genRecordsAsJson(ITabularData ds, long s, long len) throws Exception {
    // Writes each row as an array of values. beginIndex is the first row actually written, or -1
    // when s is past the end or len is not positive. With 10 rows, s 8 and len 5 give beginIndex 8
    // and two arrays.
    StringBuilder sb = new StringBuilder();

    sb.append("\"records\":[");

    long sIdx = -1;

    for (long i = 0; i < len; i++) {
      long r = s + i;
      if (r >= ds.getRowSize()) {
        break;
      }
      if (sIdx == -1) {
        sIdx = r;
      }

      if (i > 0) {
        sb.append(",");
      }
      sb.append("[");
      for (long c = 0; c < ds.getColumnSize(); c++) {
        if (c > 0) {
          sb.append(",");
        }

        Object value = ds.getCell(c, r);
        if (value == null) {
          sb.append("\"\"");
        } else {
          ValueType vt = ds.getColumnType(c);
          if (vt == ValueType.DateTime) {
            // DateTime values become epoch milliseconds, and whole reals are written without a
            // fraction.
            sb.append(((Date) value).getTime());
          } else if (vt == ValueType.Real) {
            Double dVal = ((Double) value);
            if (dVal.longValue() == dVal.doubleValue()) {
              sb.append(dVal.longValue());
            } else {
              sb.append(dVal);
            }
          } else if (vt == ValueType.Integer) {
            sb.append(value);
          } else {
            // Text is URL-encoded as UTF-8, with spaces turned into plus signs, so readers must
            // decode it. The encoded form has no quotes or backslashes, so it needs no JSON
            // escaping.
            sb.append("\"").append(URLEncoder.encode(value.toString(), "UTF-8")).append("\"");
          }
        }
      }
      sb.append("]");
    }
    sb.append("]");

    // beginIndex is placed before the records so a reader knows which row the first array belongs
    // to.
    return "\"beginIndex\":" + sIdx + "," + sb.toString();
  }

}
