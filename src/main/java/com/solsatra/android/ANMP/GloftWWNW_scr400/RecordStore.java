/*
 * Stores numbered byte records in app-private files. A control file named after the store holds
 * the record count in its first byte. Each record lives in its own file, named store + "_" + id,
 * holding one id byte, a four-byte big-endian length, then the data. open runs the private
 * constructor, which reads the count or creates the control file with a zero count. addRecord,
 * setRecord and getNumRecords reread the count from disk before acting. Ids start at 1, so a store
 * with count n writes its next record as id n+1.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordStore {


	/**
	 * Uses the fixed store "game2.sav". If the control file can't be read, it writes the file with
	 * one zero byte so the count starts at 0. A failure while creating is swallowed and leaves
	 * recordCount at 0.
	 */
	private RecordStore(){
		fileName = new String("game2.sav");
		try {
			FileInputStream fis = null;
			 fis = AppContext.getContext().openFileInput(fileName);
			 recordCount = (byte) fis.read();
			 fis.close();
		} catch (Exception e) {
				try {
					String finalfileName = fileName;
					FileOutputStream fos = null;
					fos = AppContext.getContext().openFileOutput(finalfileName, Context.MODE_PRIVATE);
					fos.write(0);
					recordCount = 0;
					fos.close();
				} catch (Exception e2) {
				}
		}
	}
	
	private RecordStore(String recordStoreName, boolean createIfNecessary) throws RecordNotFoundException
	{
		// openFileInput rejects names with path separators, so '/' becomes 'S'; "a/b" maps to
		// "aSb".
		String fileNameFinal = recordStoreName.replace('/', 'S');

		fileName = new String(fileNameFinal);
		// Stays true only when reading failed and either createIfNecessary is false or creating
		// failed; then the constructor throws.
		boolean recordNotFound;
		try 
			{
				FileInputStream fis = null;
				fis = AppContext.getContext().openFileInput(fileName);
				recordCount = (byte) fis.read();
				fis.close();
				recordNotFound = false;
			} 
			catch (Exception e)
			{
				recordNotFound = true;
				if(createIfNecessary)
				{
					try 
					{
						String finalfileName = fileName;
						FileOutputStream fos ;
						fos = AppContext.getContext().openFileOutput(finalfileName, Context.MODE_PRIVATE);
						fos.write(0);
						recordCount = 0;
						fos.close();
						recordNotFound = false;
					} 
					catch (Exception e3)
					{
						
					}
				}
			}

		if (recordNotFound)
		{
			throw new RecordNotFoundException();
		}
	}

	/**
	 * Cached count from the control byte, refreshed by readCount; nextRecordId and dataLength are
	 * scratch values shared between methods.
	 */
	private int recordCount;
	private int nextRecordId;
	private int dataLength;
	private String fileName = null;
	
	/**
	 * Reads four bytes; for example, 00 00 01 2C gives 300.
	 */
	private int readInt(FileInputStream fis) throws IOException
	{
		byte[] data = new byte[4];
	    for (int i=0; i < data.length; i++) {
	        data[i] = (byte)fis.read();
	    }
	    // Build the big-endian integer from the four bytes
	    int value = (((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | ((data[3] & 0xFF) << 0));;
		return value;
	}
	
	/**
	 * Any constructor failure is rethrown as a new RecordNotFoundException, so a caller gets
	 * either an instance or the exception, never null.
	 */
	public static RecordStore open(String recordStoreName, boolean createIfNecessary) throws RecordNotFoundException {
		RecordStore retValue = null;
		RecordNotFoundException em = null;
		try{
			retValue = new RecordStore(recordStoreName, createIfNecessary);
		}catch (RecordNotFoundException e) {
			em = new RecordNotFoundException();
		}
		if (em!=null) {
			throw em;
		}
		return retValue;
	}

	
	/**
	 * MODE_PRIVATE replaces any earlier content of the record's file. For numBytes 300 the length
	 * header is 00 00 01 2C.
	 */
	private void writeRecord(int recordId, byte[] data, int offset, int numBytes) throws IOException
	{
			FileOutputStream fos = null;
			try 
			{
				fos = AppContext.getContext().openFileOutput(fileName + "_" + recordId, Context.MODE_PRIVATE);
				// Write the control byte
				fos.write( recordId );
				// Write the record length as an integer
				byte data2[] = new byte[4];
				dataLength = numBytes;
			    data2[0] = (byte) (dataLength >> 24);
			    data2[1] = (byte) (dataLength >> 16);
			    data2[2] = (byte) (dataLength >> 8);
			    data2[3] = (byte) (dataLength);
				fos.write( data2 );
				// Write the data
				fos.write(data, offset, numBytes);
				
			} 
			finally{
				if (fos!=null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			
			
	}
	
	/**
	 * Ignores its arguments and returns null.
	 */
	public static RecordStore createDefault(String recordStoreName, String imei, String md5)
	{
		return null;
	}

	

	/**
	 * Opening with createIfNecessary false makes a missing store throw RecordNotFoundException.
	 * Record files 1 through the stored count are deleted, and each failure is ignored. A false
	 * result or an exception when deleting the control file becomes FileDeleteException.
	 */
	public static void delete2(String rmsName) throws FileDeleteException, RecordNotFoundException {
		RecordStore rec = RecordStore.open(rmsName, false);
			if (rec != null) {
				try {
					rec.readCount();
					for (int i = 0; i < rec.recordCount; i++) {
						try {
							rec.deleteRecord(i + 1);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
				rec.close();
				try {
					if (!AppContext.getContext().getFileStreamPath(rec.fileName).delete()) {
						throw new FileDeleteException(
								"Can't delete file " + rec.fileName);
					}
				} catch (Exception ex) {
					throw new FileDeleteException("Can't delete file "
							+ rec.fileName);
				}
			}	
	}

	
	/**
	 * Unlike the constructor, this has no byte cast, so the count is 0..255. A missing file throws
	 * to the caller.
	 */
	private void readCount()  throws IOException 
	{
		FileInputStream fis = null; 
		fis = AppContext.getContext().openFileInput(fileName);
		recordCount = fis.read();
		if (recordCount < 0)
		{
			// File exists but is empty
			recordCount = 0;
		}
		fis.close();
	}

	public void close() {
	}

	/**
	 * Returns the new id, or 0 when the count can't be read or a write fails; ids start at 1, so 0
	 * means failure. With count 2 it writes file name_3, rewrites the control byte as 3, and
	 * returns 3. The record file is written before the count, so a failed count write leaves the
	 * stored count unchanged.
	 */
	public int addRecord(byte[] data, int offset, int numBytes) {
		FileOutputStream fos = null;
		try {
			readCount();
		} catch (Exception ex) { 
			return 0;
		}
		try 
		{
			nextRecordId = recordCount + 1;
			writeRecord(nextRecordId, data, offset, numBytes);
			// Reopening in MODE_PRIVATE truncates the control file, so it then holds only the new
			// count byte.
			fos = AppContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			// Update the recordCount in the control byte
			fos.write(recordCount+1);
		} 
		catch (Exception ex) 
		{ 
			return 0;
		}
		finally
		{
			if (fos!=null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		recordCount = nextRecordId;
		return nextRecordId;
	}

	/**
	 * Does nothing when the count is 0 or unreadable, and doesn't compare recordId with the count.
	 * It rewrites the control byte with the unchanged count, then replaces the record file. Errors
	 * are swallowed.
	 */
	public void setRecord(int recordId, byte[] data, int offset, int numBytes){
		FileOutputStream fos = null;
		try {
			readCount();
			if (recordCount <= 0) return;
			
		} catch (Exception e) {
			return;
		}

		try {
			fos = AppContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write( recordCount );
			writeRecord(recordId, data, offset, numBytes);
		} catch (Exception e) {

		}
		finally{
			if (fos!=null) {
				try {
					fos.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Removes only the record's file; the count in the control file stays as it was.
	 */
	public void deleteRecord(int recordId)	throws FileDeleteException
	{

		try{
			if(!AppContext.getContext().getFileStreamPath(fileName + "_" + recordId).delete() )
			{
				throw new FileDeleteException("Can't delete file " + fileName + "_" + recordId);
			}	
		} catch(Exception ex)
		{
			throw new FileDeleteException("Can't delete file " + fileName + "_" + recordId);
		}
	}

	/**
	 * Reads only the id byte and the length header, not the data. A missing file or read error
	 * becomes RecordNotFoundException.
	 */
	public int getRecordSize(int recordId) throws RecordNotFoundException
	{
		int recordSize = 0;
		boolean error = false;
		FileInputStream fis = null;
		try 
		{
			fis = AppContext.getContext().openFileInput(fileName + "_" + recordId);
			//Skip the id
			byte id = (byte) fis.read();
			recordSize = readInt(fis);
			fis.close();

		}
		catch (Exception ex) 
		{ 
			error = true;
		}
		if (error) throw new RecordNotFoundException();
		return recordSize;


	}

	/**
	 * Returns null when the file is missing or unreadable, or when the length is negative or
	 * larger than the bytes still available. The stored id byte overwrites nextRecordId.
	 */
	public byte[] readRecord(int recordId) {
		byte[] data = null;
		FileInputStream fis = null;
		try 
		{

			fis = AppContext.getContext().openFileInput(fileName + "_" + recordId);
			//Read the id
			nextRecordId = (byte) fis.read();
			//Read the data
			dataLength = readInt(fis);
			if (dataLength < 0 || dataLength > fis.available())
			{
				fis.close();
				throw new IOException("Invalid record length " + dataLength);
			}
			data = new byte[dataLength];
			fis.read(data, 0, dataLength);
			fis.close();
		}
		catch (Exception ex) {
			data = null;
		}
		return data;
	}

	/**
	 * Rereads the count on every call and wraps any failure in RecordStoreException.
	 */
	public int getNumRecords() throws RecordStoreException {
		try
		{
			readCount();
		}
		catch (Exception ex) 
		{ 
			throw new RecordStoreException(ex.toString());
		}
		return recordCount;
	}


}
