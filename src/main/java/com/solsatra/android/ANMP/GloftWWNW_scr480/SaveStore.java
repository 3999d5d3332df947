/*
 * Stores numbered records as app-private files. An index file named fileName holds a single byte,
 * the record count. Each record N is a separate file named fileName_N, holding its slot byte, a
 * 4-byte big-endian length and then the data. The open method builds a store, either creating a
 * missing index with count 0 or throwing RecordNotFoundException unchecked. The append method
 * rereads the count, writes slot count+1 and then rewrites the index, while deleteAll removes
 * slots 1 to count and then the index.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveStore
{
	/**
	 * Name of the index file; each slot file adds "_" and the slot number to it.
	 */
	private String fileName = null;
	/**
	 * recordCount caches the index byte; dataSize holds the length of the slot most recently
	 * written or read.
	 */
	private int recordCount = 0, lastSlot = 0, dataSize = 0;
	
	private SaveStore()
	{		
		fileName = new String("game2.sav");
		FileInputStream in;
		try
		{			
			in = AppContext.getContext().openFileInput(fileName);
			// The byte cast makes counts above 127 negative here, whereas readCount keeps the
			// range 0 to 255 and maps end of file to 0.
			recordCount = (byte)in.read();
			in.close();
		}
		catch(Exception e)
		{	 			
			FileOutputStream out = null;
			try
			{
				out = AppContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
				// Creates an index holding count 0; a failure here is ignored, so the file may
				// still be missing.
				out.write(0);
				recordCount = 0;
				out.close();
			}
			catch (Exception e2) 
			{				
			}			
		}
	}
	
	/**
	 * With recover false, a missing or unreadable file throws RecordNotFoundException instead of
	 * creating an empty one.
	 */
	private SaveStore(String name, boolean recover) throws RecordNotFoundException
	{
		FileInputStream in;
		boolean slotMissing = false;
		
		// Context.openFileInput rejects names containing a path separator, so for example
		// "saves/a" becomes "savesSa".
		fileName = new String(name.replace('/', 'S'));
		try
		{				
			in = AppContext.getContext().openFileInput(fileName);
			recordCount = (byte)in.read();
			in.close();
		}
		catch(Exception e)
		{	 			
			if(recover)
			{
				FileOutputStream out = null;
				try
				{
					out = AppContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
					out.write(0);
					recordCount = 0;
					out.close();
				}
				catch (Exception e2) 
				{				
				}
			}
			else
				slotMissing = true;			
		}
		
		if(slotMissing)
			throw new RecordNotFoundException();
	}
	
	/**
	 * Bytes 00 00 01 02 give 258; a read past the end returns -1, which casts to 0xFF, so a
	 * truncated file gives a wrong value rather than an exception.
	 */
	private int readInt(FileInputStream inStream) throws IOException
	{
		int i, val = 0;
		byte[] b = new byte[4];
		
		for(i = 0; i < b.length; ++i)
		{
			b[i] = (byte)inStream.read();
		}
		
		val = ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
		
		return val;
	}
	
	/**
	 * RecordNotFoundException is rethrown undeclared, so callers without a catch still see it.
	 */
	public static SaveStore open(String name, boolean recover)
	{
		SaveStore result = null;
		RecordNotFoundException ex = null;
		
		try
		{
			result = new SaveStore(name, recover);
		}
		catch(RecordNotFoundException e)
		{
			ex = new RecordNotFoundException();
		}
		
		if(ex != null)
			throw SaveStore.<RuntimeException>sneakyThrow(ex);
		
		return result;
	}
	
	// Slot file layout: slot index byte, 4-byte big-endian length, then the data
	private void writeSlot(int si, byte[] b, int off, int len) throws IOException
	{
		FileOutputStream out = null;
		
		try
		{
			out = AppContext.getContext().openFileOutput(fileName + "_" + si, Context.MODE_PRIVATE);
			// Only the low 8 bits of si are written.
			out.write(si);
			
			byte[] size = new byte[4];
			dataSize = len;
			// For example, a length of 300 is written as the bytes 00 00 01 2C.
			size[0] = (byte)(dataSize >> 24);
			size[1] = (byte)(dataSize >> 16);
			size[2] = (byte)(dataSize >> 8);
			size[3] = (byte)dataSize;
			
			out.write(size);
			out.write(b, off, len);
		}
		finally
		{		
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(IOException e)
				{
					
				}
			}
		}
	}
	
	public static SaveStore openBlank(String name, String path, String extension)
	{
		return null;
	}
	
	public static void deleteAll(String name) throws FileDeleteException
	{
		// A missing index comes out of open as an unchecked RecordNotFoundException, not as
		// FileDeleteException.
		SaveStore ss = SaveStore.open(name, false);
		if(ss != null)
		{
			int maxIndex;
			try
			{
				maxIndex = ss.getRecordCount();
				// Slots are numbered from 1, hence c + 1; a failed deletion is ignored so the
				// remaining slots are still tried.
				for(int c=0; c < maxIndex; ++c)
				{
					try
					{
						ss.deleteSlot(c + 1);
					}
					catch(Exception e)
					{	
						
					}
				}
			}
			catch(Exception e)
			{
				
			}	
			
			ss.flush();
			
			try
			{
				// The index is deleted last. The catch also wraps the FileDeleteException thrown
				// just above into a new one with the same message.
				if(!AppContext.getContext().getFileStreamPath(ss.fileName).delete())
					throw new FileDeleteException("Can't delete file " + ss.fileName);
			}
			catch(Exception e)
			{
				throw new FileDeleteException("Can't delete file " + ss.fileName);
			}
		}
	}
	
	private void readCount() throws IOException 
	{
		FileInputStream in = AppContext.getContext().openFileInput(fileName);
		// read returns -1 on an empty file, which becomes 0.
		recordCount = in.read();
		if(recordCount < 0)
			recordCount = 0;
		in.close();	
	}
	
    public int append(byte b[], int offset, int bytesToWrite) 
    {          
    	 int result = 0;
    	 FileOutputStream out = null;
         try
         {
        	 readCount();
         }
         catch (Exception e)
         {
        	 return result;
         }
         try
         {
        	 // With a count of 2, slot 3 is written and then the index byte becomes 3; the slot is
        	 // written first, so if that fails the count stays the same.
        	 lastSlot = recordCount + 1;
        	 writeSlot(lastSlot, b, offset, bytesToWrite);
        	 // MODE_PRIVATE truncates the index, leaving only the new count byte.
        	 out = AppContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);	
            
        	 out.write(recordCount + 1);
         } 
         catch (Exception e) 
         {
        	 return result;
         }
         finally 
         {
 			if(out != null)
 			{
 				try
 				{
 					out.close();
 				}
 				catch(IOException e)
 				{
 					
 				}
 			}
         }
         
         // Returns the new slot number, or 0 if the index file can't be read or the slot can't be
         // written.
         recordCount = lastSlot;
         result = lastSlot;
         
         return result;
    }
    
    public void overwriteSlot(int s, byte b[], int beginIndex, int bytesToRead) 
    {         
    	FileOutputStream out = null;
		try 
		{
			readCount();
			
			// Does nothing on an empty store; the index is rewritten with its unchanged count
			// before the slot is written, and every exception is swallowed.
			if(recordCount <= 0)
				return;		
			
			out = AppContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			
			out.write(recordCount);
			
			writeSlot(s, b, beginIndex, bytesToRead);
		}
		catch (Exception e) 
		{
			
		}
		finally 
		{
 			if(out != null)
 			{
 				try
 				{
 					out.close();
 				}
 				catch(Exception e)
 				{
 					
 				}
 			}
		}
    }
	
	public byte[] readSlot(int s)
	{
		byte[] result = null;		
		FileInputStream in;
		
		try
		{
			in = AppContext.getContext().openFileInput(fileName + "_" + s);
			// The slot byte is read only to step past it.
			lastSlot = (byte)in.read();
			dataSize = readInt(in);
			// A negative length, or one larger than the bytes left in the file, makes the method
			// return null.
			if(dataSize < 0 || dataSize > in.available())
			{
				in.close();
				return null;
			}
			result = new byte[dataSize];
			in.read(result, 0, dataSize);
			in.close(); 
		}
		catch(Exception e)
		{		
			result = null;
		}
		
		return result;
	}
	
	public void deleteSlot(int s) 
			throws FileDeleteException
	{
		try
		{
			// File.delete returns false for a file that does not exist, so deleting a missing slot
			// also throws.
			if(!AppContext.getContext().getFileStreamPath(fileName + "_" + s).delete())				
				throw new FileDeleteException("Can't delete file " + fileName + "_" + s);
		}
		catch(Exception e)
		{
			throw new FileDeleteException("Can't delete file " + fileName + "_" + s);
		}			
	}
	
	public int readSlotInt(int s) throws RecordNotFoundException 
	{
		FileInputStream in;
		int result = 0;
		boolean throwException = false;
		
		try 
		{
			 in = AppContext.getContext().openFileInput(fileName + "_" + s);
			 // skip the slot index byte
			 in.read();
			 // This is the 4-byte length field that writeSlot stores, not the data itself.
			 result = readInt(in);
			 in.close();
		} 
		catch (Exception e) 
		{		
			throwException = true;
		}
		
		if(throwException)
			throw new RecordNotFoundException();
	
		return result;
	}
	
	public int getRecordCount() 
			throws RecordStoreException 
	{
		try 
		{
			readCount();
		} 
		catch (Exception e) 
		{
			// Any read failure, including a missing index, is reported as RecordStoreException
			// carrying the original message.
			throw new RecordStoreException(e.toString());
		}
		
		return recordCount;
	}
	
	public void flush()
	{
		
	}
	
	// Throws a checked exception without declaring it, so callers need not handle it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// T is erased, so the cast is never checked at runtime and any Throwable passes through
		// unchanged.
		throw (T) thrown;
	}
}
