/*
 * Stores strings in a memory-mapped file divided into 65536-byte segments, and returns each
 * string's file offset as the key for reading it back. Each record is a 4-byte length followed by
 * the UTF-8 bytes. addString appends at _lastFilePos, and getString follows a record's body across
 * segment boundaries. A map plus an insertion-ordered list cache up to 1024 recent strings, so a
 * repeated value returns its earlier offset. open must come before adding or reading.
 */
package lib.turbok.data;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.turbok.common.DiosLogs;
import lib.turbok.util.UsefulTool;

/**
 * 
 * Description: Basic map based string management class for memory mapped file.
 * 
 */
public class FileMapString {

  final public int _stringBufLimit = 1024;
  /**
   * Must equal 1 << _mapBufferPower, because offsets are split into segment and in-segment
   * position by shifting with that power and are checked against this size.
   */
  final public int _mapBufferSize = 0x10000;
  final public int _mapBufferPower = 16;

  private MappedBlockElem _blockHandle = null;
  private Map<String, Long> _stringBuf = null;
  private List<String> _orderedBuf = null;
  /**
   * Next free file offset; it starts at 4 unless open is given a nonzero saved position.
   */
  private long _lastFilePos = 4;


  public void open (String stringFile) throws IOException {
    open (stringFile, 0, false);
  }

  /**
   * Reuses an existing block handle. lastPos 0 starts a fresh store at offset 4; any other value
   * resumes appending there. The cache starts empty, so strings written before reopening are not
   * deduplicated.
   */
  public void open (String stringFile, long lastPos, boolean readOnly) throws IOException {
    if (_blockHandle == null)
      _blockHandle = MappedBlockHelper.newInstance();

    _blockHandle.open(stringFile, readOnly);
    _lastFilePos = (lastPos == 0) ? 4 : lastPos;
    _stringBuf = new HashMap<String, Long>();
    _orderedBuf = new ArrayList<String>();
  }

  public void close () {
    _blockHandle.close();
    _blockHandle = null;

    _stringBuf = null;
    _orderedBuf = null;
  }

  public boolean isPossibleToClose () {
    if (_blockHandle != null && !_blockHandle.isPossibleToClose())
      return false;
    else
      return true;
  }

  /**
   * Rewinds the append position and empties the cache without touching the file, so later adds
   * overwrite earlier records.
   */
  public void resetData () {
    _lastFilePos = 4;
    _stringBuf = new HashMap<String, Long>();
    _orderedBuf = new ArrayList<String>();
  }

  public void flush () {
    if (!isOpen())
      return;

    _blockHandle.flush();
  }

  public boolean isOpen () {
    if (_blockHandle != null && _blockHandle.isOpen())
      return true;
    else
      return false;
  }

  public String getFilePath () {
    return (isOpen()) ? _blockHandle.getFilePath() : null;
  }

  public long getLastAccessPosition () {
    return _lastFilePos;
  }

  public long addString (String value) throws Exception {
    return addString(value, true);
  }

  /**
   * Returns -1 if the store is closed or read-only, or if the value is null or empty. With useBuf,
   * a cached value returns its earlier offset without writing anything.
   */
  public synchronized long addString (String value, boolean useBuf) throws Exception {
    if (!isOpen() || _blockHandle.isReadOnly())
      return -1;

    if( value == null || value.isEmpty() )
      return -1;

    Long pos = null;
    if (useBuf) {
      pos = _stringBuf.get(value);
      if (pos != null)
        return pos;

      // Managing string map buffer
      if (_orderedBuf.size() >= _stringBufLimit) {
        String data = _orderedBuf.remove(0);
        _stringBuf.remove(data);
      }
    }

    MappedBlock viewPtr = null;

    boolean savedLen = false;
    byte[] strBuf = value.getBytes("UTF-8");
    int remainSaveLen = strBuf.length;
    // Example: a 10-byte string at _lastFilePos 65530 falls in segment 0 at offset 65530. The
    // header fills 65530-65533, 2 body bytes finish segment 0, and 8 go to offset 0 of segment 1,
    // leaving _lastFilePos at 65544 and returning 65530.
    int segIndex = (int) (_lastFilePos >>> _mapBufferPower);
    boolean segmentChanged = false;
    while (remainSaveLen > 0) {
      viewPtr = MappedBlockHelper.getBlock(_blockHandle, segIndex);

      if (viewPtr == null) {
        throw new NullPointerException("StringStore: Mapped Buffer Block");
      }

      try {
        int savePos = (int) (_lastFilePos - (segIndex << _mapBufferPower));
        int remainLen = _mapBufferSize - savePos;

        // Not enough room for the length header: move to the next segment
        if (remainLen < 4) {
          segIndex ++;
          _lastFilePos = segIndex;
          _lastFilePos <<= _mapBufferPower;
          continue;
        }

        if (!savedLen) {
          viewPtr.putInt(segIndex, savePos, strBuf.length);
          viewPtr.position(segIndex, savePos + 4);

          savedLen = true;
          pos = _lastFilePos;
          remainLen -= 4;
          _lastFilePos += 4;
        }

        int length = ((remainLen >= remainSaveLen) ? remainSaveLen : remainLen);

        if (segmentChanged) {
          segmentChanged = false;
          viewPtr.position(segIndex, 0);
        }

        viewPtr.put(strBuf, strBuf.length - remainSaveLen, length);

        _lastFilePos += length;
        remainSaveLen -= length;

        if (remainSaveLen > 0) {
          segIndex ++;
          segmentChanged = true;
        }
      }
      catch (BufferOverflowException ofe) {
        // The whole record, header included, is written again from the start of the next segment,
        // so the returned key is the new header offset.
        String warnMsg = UsefulTool.concat("BufferOverflowException occurred.",
            "|Value:", value, "|ValueLen:", strBuf.length,
            "|SegIdx:", segIndex, "|LastPos:", _lastFilePos,
            "|RemainLen:", remainSaveLen, "|LenSaved:", savedLen);

        System.out.println(warnMsg);
        DiosLogs.warning(warnMsg);

        segIndex++;
        _lastFilePos = segIndex;
        _lastFilePos <<= _mapBufferPower;

        savedLen = false;
        remainSaveLen = strBuf.length;
      }
      finally {
        viewPtr.release();
      }
    }

    if (useBuf) {
      _stringBuf.put(value, pos);
      _orderedBuf.add(value);
    }

    return pos;
  }

  /**
   * posKey must be an offset returned by addString; a stored length of zero or less raises
   * IllegalArgumentException. Bytes are read up to each segment's end and then from offset 0 of
   * the next segment, so key 65530 above reads 2 bytes, then 8.
   */
  public String getString (long posKey) throws Exception {
    int segIndex = (int) (posKey >>> _mapBufferPower);
    MappedBlock viewPtr = MappedBlockHelper.getBlock(_blockHandle, segIndex);

    if (viewPtr == null) {
      throw new NullPointerException("StringStore: Mapped Buffer Block #1");
    }

    int savedPos = (int) (posKey - (segIndex << _mapBufferPower));
    int strLen = viewPtr.getInt(segIndex, savedPos);
    if (strLen <= 0) {
      viewPtr.release();
      throw new IllegalArgumentException("StringStore: Invalid String Length");
    }


    int remainReadLen = strLen;
    byte[] strBuf = new byte[strLen];
    savedPos += 4;

    int readCurPos = viewPtr.calcPos(segIndex, savedPos);
    while (remainReadLen > 0) {
      int length = ((_mapBufferSize - savedPos > remainReadLen) ? remainReadLen : (_mapBufferSize - savedPos));
      viewPtr.get(strBuf, strLen - remainReadLen, length, readCurPos);

      remainReadLen -= length;

      if (remainReadLen > 0) {
        // Each block is released before the next is fetched; the last one is released after the
        // loop.
        viewPtr.release();

        ++segIndex;
        viewPtr = MappedBlockHelper.getBlock(_blockHandle, segIndex);

        if (viewPtr == null) {
          throw new NullPointerException("StringStore: Mapped Buffer Block #1");
        }

        readCurPos = viewPtr.calcPos(segIndex, 0);
        savedPos = 0;
      }
    }

    if (viewPtr != null) {
      viewPtr.release();
    }

    String result = new String(strBuf, 0, strBuf.length, "UTF-8");
    strBuf = null;

    return result;
  }

  public void copyTo (String targetFile) throws IOException {
    _blockHandle.copyTo(targetFile);
  }

  public void cleanUpUnusedBlock() {
    if(_blockHandle != null)
      MappedBlockHelper.cleanUpUnusedBlock( _blockHandle );
  }
}
