/*
 * Wraps one MIDP record store, opened by name and created if absent in the constructor, and turns
 * store errors into null, false or zero returns instead of exceptions. The store field is the
 * shared state. It stays null when opening fails and becomes null after close, and each instance
 * method checks it first, so calls on a closed wrapper do nothing. writeRecord replaces a record
 * and falls back to appending. The static exists and delete work by name without an instance.
 */
package com.melterix;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStoreWrapper
{	
    private RecordStore store = null;
   
    public RecordStoreWrapper(String name)
    {
    	try
    	{
    		store = null;
    		store = RecordStore.openRecordStore(name, true); 
    	}
    	catch (RecordStoreFullException e){store = null;}
		catch (RecordStoreNotOpenException e){store = null;}
		catch (RecordStoreException e){store = null;}
    }
   
    public byte[] readRecord(int id)
    {
        try
        {
        	if(store == null) return null;
            return store.getRecord(id);
        }
        catch (RecordStoreException failure) {return null;}
    }
   
    public boolean writeRecord(int id, byte[] bytes)
    {
        if(store != null)
        {
	        try
	        {
	            // setRecord only replaces a record whose ID already exists, so an unknown ID
	            // raises InvalidRecordIDException and takes the append path below.
	            store.setRecord(id, bytes, 0, bytes.length);
	        } 
	        catch (InvalidRecordIDException e) 
	        {
	            // record does not exist yet, append it instead
	            try 
	            {
					// addRecord picks its own next record ID, so the appended record need not end
					// up under id.
					store.addRecord(bytes, 0, bytes.length);
				} 
	            catch (RecordStoreException failure) {return false;}
	        } 
	        catch (RecordStoreException failure) {return false;}
	        return true;
        } else return false;
    }
    
    public boolean close()
    {
        if (store != null)
        {
            try
            {
            	store.closeRecordStore();
                store = null;
                return true;
        	} catch (RecordStoreException failure) {return false;}
        } else return false;
    }
    
    public int getSize(boolean available)
    {
    	int size = 0;
    	try 
        {
			// available true asks for the free bytes left, false asks for the bytes in use, and a
			// closed store leaves 0.
			if(store != null) size = available ? store.getSizeAvailable() : store.getSize();
		} catch (RecordStoreNotOpenException e) {}
        return size;
    }
    
    static boolean exists(String name)
    {
    	boolean result = false;
    	RecordStore store = null;
    	try
        {
    		// With false the store is not created, so a missing name throws
    		// RecordStoreNotFoundException, a RecordStoreException subclass, and result stays
    		// false.
    		store = RecordStore.openRecordStore(name, false);
        } catch (RecordStoreNotOpenException failure){store = null; result = false;} 
          catch (RecordStoreException failure)	{store = null; result = false;}
        if(store != null)
        {
            result = true;
            try
            {
                // The probe open is closed again, and a failed close makes the method report false
                // even though the store exists.
                store.closeRecordStore();
                store = null;
        	} catch (RecordStoreException failure) {result = false;}
        }
    	return result;
    }
    
    static void delete(String name)
    {
        try
        {
            // Errors, such as a missing name or a store that is still open, are swallowed, so
            // callers get no sign of failure.
            RecordStore.deleteRecordStore(name);

        } catch (RecordStoreException failure) {}
    }
}
