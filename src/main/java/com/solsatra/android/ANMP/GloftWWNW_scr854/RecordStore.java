/*
 * Stores numbered byte records in app-private files. A header file holds the record count in its
 * first byte, and each record has its own file, named after the header with "_" and the id
 * appended. open builds an instance and, when asked, creates a header holding a count of 0.
 * addRecord and replaceRecord reread and rewrite the header and write one record file. getRecord
 * reads a record file back and checks its stored length. close does nothing.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr854;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordStore {
	private String fileName = null;
	private int recordCount = 0;
	private int lastRecordId = 0;
	private int recordSize = 0;

	private RecordStore() {
		fileName = new String("game2.sav");

		try {
			FileInputStream _fis = ScreenContext.getContext().openFileInput(
					fileName);
			// The cast turns stored counts above 127 into negatives, and an empty file (read
			// returns -1) into -1.
			recordCount = (byte) _fis.read();

			_fis.close();
		} catch (Exception ex) {
			try {
				FileOutputStream _fos = ScreenContext.getContext()
						.openFileOutput(fileName, ScreenContext.getContext().MODE_PRIVATE);
				_fos.write(0);

				recordCount = 0;
				_fos.close();
			} catch (Exception exp) {

			}
		}
	}

	private RecordStore(String aName, boolean createIfNecessary) {
		// openFileInput rejects names that contain a path separator, so each '/' becomes 'S'.
		fileName = new String(aName.replace('/', 'S'));

		boolean exception = false;
		try {
			FileInputStream _fis = ScreenContext.getContext().openFileInput(
					fileName);
			recordCount = (byte) _fis.read();

			_fis.close();
		} catch (Exception ex) {
			if (createIfNecessary) {
				try {
					FileOutputStream _fos = ScreenContext.getContext()
							.openFileOutput(fileName, ScreenContext.getContext().MODE_PRIVATE);
					_fos.write(0);

					recordCount = 0;
					_fos.close();
				} catch (Exception exp) {

				}
			} else {
				exception = true;
			}
		}

		// This is reached only when the header is missing and creation was not requested.
		if (exception)
			throw new RecordNotFoundException();
	}

	private int readInt(FileInputStream _fis) throws IOException {
		byte[] lenB = new byte[4];
		for (int i = 0; i < lenB.length; i++) {
			lenB[i] = (byte) _fis.read();
		}

		// Masking with 0xFF stops sign extension. Bytes 00 00 01 02 give 258.
		int len = ((lenB[0] & 0x000000FF) << 24)
				| ((lenB[1] & 0x000000FF) << 16)
				| ((lenB[2] & 0x000000FF) << 8) | (lenB[3] & 0x000000FF);
		return len;
	}

	public static RecordStore open(String name, boolean createIfNecessary) {
		RecordNotFoundException e = null;
		;

		RecordStore _rs = null;
		try {
			_rs = new RecordStore(name, createIfNecessary);
		} catch (RecordNotFoundException ex) {
			e = new RecordNotFoundException();
		}

		if (e != null)
			throw e;

		return _rs;
	}

	// Record file layout: record id byte, 4-byte big-endian length, data
	private void writeRecord(int aRecordID, byte[] aData, int offset, int len)
			throws IOException {
		FileOutputStream _fos = null;

		try {
			_fos = ScreenContext.getContext().openFileOutput(
					fileName + "_" + aRecordID, ScreenContext.getContext().MODE_PRIVATE);
			// write(int) keeps only the low 8 bits, so ids above 255 are stored modulo 256.
			_fos.write(aRecordID);

			byte[] lenArr = new byte[4];

			recordSize = len;

			// Big-endian length: 300 is written as 00 00 01 2C.
			lenArr[0] = (byte) (recordSize >> 24);
			lenArr[1] = (byte) (recordSize >> 16);
			lenArr[2] = (byte) (recordSize >> 8);
			lenArr[3] = (byte) recordSize;

			_fos.write(lenArr);
			_fos.write(aData, offset, len);
		} finally {
			if (_fos != null) {
				try {
					_fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void readHeader() throws IOException {
		FileInputStream _fis = ScreenContext.getContext().openFileInput(
				fileName);
		recordCount = _fis.read();

		if (recordCount < 0) {
			recordCount = 0;
		}

		_fis.close();
	}

	public int addRecord(byte[] data, int offset, int numBytes) {
		try {
			readHeader();
		} catch (Exception e) {
			return 0;
		}

		FileOutputStream _fos = null;
		try {
			// Opening the header in MODE_PRIVATE truncates it, so a count must be written back on
			// every path. The catch writes back the old count.
			_fos = ScreenContext.getContext().openFileOutput(fileName, ScreenContext.getContext().MODE_PRIVATE);
			// With 2 records stored, the new record gets id 3 and is written to the file with "_3"
			// appended. A return of 0 means failure.
			lastRecordId = recordCount + 1;
			writeRecord(lastRecordId, data, offset, numBytes);

			_fos.write(recordCount + 1);
		} catch (Exception e) {
			if (_fos != null) {
				try {
					_fos.write(recordCount);
				} catch (IOException e2) {
				}
			}
			return 0;
		} finally {
			if (_fos != null) {
				try {
					_fos.close();
				} catch (IOException e) {
				}
			}
		}

		recordCount = lastRecordId;
		return lastRecordId;
	}

	public void replaceRecord(int recordId, byte[] newData, int offset,
			int numBytes) {
		try {
			readHeader();
			
			// The record id is not checked against the count.
			if (recordCount <= 0) return;
		} catch (Exception e) {
			return;
		}

		FileOutputStream _fos = null;
		try {
			// This truncates the header as well, so the unchanged count is written straight back.
			_fos = ScreenContext.getContext().openFileOutput(fileName, ScreenContext.getContext().MODE_PRIVATE);

			_fos.write(recordCount);

			writeRecord(recordId, newData, offset, numBytes);
		} catch (Exception e) {
		} finally {
			if (_fos != null) {
				try {
					_fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public byte[] getRecord(int recordId) {
		byte[] _ret;

		try {
			FileInputStream _fis = ScreenContext.getContext().openFileInput(
					fileName + "_" + recordId);

			lastRecordId = (byte) _fis.read();

			recordSize = readInt(_fis);

			// A negative length or one longer than the bytes left means the file is unusable, and
			// null is returned.
			if (recordSize < 0 || recordSize > _fis.available()) {
				_fis.close();
				return null;
			}

			_ret = new byte[recordSize];
			_fis.read(_ret, 0, recordSize);

			_fis.close();
		} catch (Exception ex) {
			_ret = null;
		}

		return _ret;
	}

	public void close() {

	}

	public int getRecordCount() throws RecordStoreException {

		try {
			readHeader();

		} catch (Exception e) {
			// Any header failure, a missing file included, surfaces as a RecordStoreException that
			// carries the cause's text.
			throw new RecordStoreException(e.toString());
		}
		return recordCount;
	}
}
