/*
 * Downloads the guide data for every channel whose flag in channelFlags is "1", with progress
 * shown as a bar. The constructor builds three parallel vectors (channel id, index in the full
 * list and stored date folder) and starts a worker thread running run(). For each channel run
 * fetches a file over HTTP, stores the date read from it and has a ParserThread write the bytes to
 * a record store named by the channel id. Once run ends, the next paint saves all settings and
 * hands control back to the midlet; any error is shown in a message box until a key is pressed.
 */
package com.melterix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import com.melterix.gzip.GzipInflater;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

public class DownloadCanvas extends BaseCanvas implements Runnable {
	
	/**
	 * Recomputed for each channel as the content length divided by 25, with 30 as the least; 1000
	 * bytes give 40.
	 */
	private int progressMax = 100;
	private int progressValue = 1;
	private String errorText;
	private String status = "подготовка";
	/**
	 * Set at the end of run and cleared by paint, so the finishing steps run once.
	 */
	private boolean finished = false;
	private boolean error = false;
	private Vector channelIndexes;
	private Vector channelIds;
	private Vector channelFolders;
	private final String baseUrl = "http://tv.example/mob2/";
	private byte[] downloadedData;
	private String currentName;
	
	public DownloadCanvas() {
		// The three vectors stay in step: position i in each refers to the same chosen channel.
		channelIndexes = new Vector();
		channelIds = new Vector();
		channelFolders = new Vector();

		for (int i = 0, len = UiStrings.channelNames.length; i < len; i++) {
			if (Integer.parseInt(channelFlags[i]) == 1) {
				channelIds.addElement(UiStrings.channelIds[i]);
				channelIndexes.addElement(String.valueOf(i));
				channelFolders.addElement(BaseCanvas.channelDates[i]);
			}
		}
		worker = new Thread(this);
		worker.start();
	}
	
	/**
	 * repaint then serviceRepaints makes the worker thread wait until the new status is painted.
	 */
	public void setStatus(String status, int barValue) {
		this.status = status;
		this.progressValue = barValue;
		repaint();
		serviceRepaints();
	}
	
	protected void paint(Graphics g) {
		if (error) {
			drawMessageBox(g, "Ошибка", errorText);
		} else {
			// Runs once after run() ends: settings are saved and control is handed back on the
			// paint thread. While an error is set, only the message box is drawn, until a key
			// closes it.
			if (finished) {
				finished = false;
				saveAll();
				((TVControl) midlet).finishLoading();
				worker = null;
			}
			drawProgressBar(g, 0, drawHeight - 13, drawWidth - 1, drawHeight - 1, progressMax, progressValue, status);	
		}
	}
	
	public String parseDate(byte[] array)
	{
		byte[] date = new byte[10];
		try
		{
			// Only the last byte and the data after the last '^' are read from the unpacked bytes.
			byte[] temp = GzipInflater.decompress(array);
			if (temp[temp.length-1] == '~') TvMenuCanvas.newVersionAlert = true;
			// countChar - 1 is the index of the last '^', so the 10 bytes start two past it; with
			// no '^' the index is -1 and copying starts at 0.
			date = extractFixedField(temp, countChar(temp, '^')-1, '^');
		}
		catch(IOException ioe)
		{
			return "0000-00-00";
		}
		return new String(date);
	}
	
	public void storeDate(int position)
	{
		String temp = parseDate(downloadedData);
		
		// channelIndexes turns the position among chosen channels back into the index in the full
		// channel list.
		channelDates[Integer.parseInt((String)channelIndexes.elementAt(position))] = temp;		
	}
	
	void closeQuietly(HttpConnection httpc, InputStream is) {
		// The stream is closed before its connection, and each failure is recorded through
		// setError without stopping the other close.
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			setError(e);
		}
		try {
			if (httpc != null) {
				httpc.close();
			}
		} catch (IOException e) {
			setError(e);
		}
		System.gc();
	}

	
	void setError(Throwable e) {
		e.printStackTrace();
		String msg = e.getClass().getName();
		String txt = e.getMessage();
		if(msg == null) msg = "";
		if(txt == null) txt = "";
		
		// Class name and message joined by a space; a missing message leaves a trailing space.
		errorText = msg + " " + txt;
		error = true;
	}

	protected void keyPressed(int keyCode) {
		// Any key clears the error so that the next paint draws the progress bar again.
		if (error) {
			error = false;
			repaint();
		}
	}
	
	public void run() {
		setStatus("подготовка", 2);
		HttpConnection httpc = null;
		InputStream is = null;
		
		int listSize = channelIds.size();

		try {
			for (int i = 0, len = listSize; i < len; i++) {
				String name = (String) channelIds.elementAt(i);
				String path = (String) channelFolders.elementAt(i);
				// The path is the version, then the channel's stored date as a folder, then the
				// channel id with ".htm".
				httpc = (HttpConnection) Connector.open(new StringBuffer().append(baseUrl).append(TvMenuCanvas.version)
						.append("/").append(path).append("/").append(name).append(".htm").toString());
				
				httpc.setRequestMethod(HttpConnection.GET);
				
				setStatus(i == 0 ? "соединение": "закачано "+i+" из "+listSize, 3);
				is = httpc.openInputStream();
				// getLength is -1 when the length is unknown; the loop below then reads to end of
				// stream, with progressMax at 30.
				int length = (int) httpc.getLength();
				ByteArrayOutputStream received = new ByteArrayOutputStream();
				
				setStatus(i == 0 ? "установлено": "закачано "+i+" из "+listSize, 4);
				int counter = 0;
				int tempProgress = 5;
				byte bytesPerStep = 25;
				progressMax = length < 31 ? 30 : length / bytesPerStep;
				setStatus("закачано "+i+" из "+listSize, 5);
				for (int x = 0; length < 0 || x < length; ++x) {
					int b = is.read();
					if (b == -1) {
						break;
					}
					received.write(b);
					++counter;
					// The bar moves one step per 25 bytes, starting after step 5.
					if (counter == bytesPerStep) {
						setStatus("закачано "+i+" из "+listSize, ++tempProgress);
						counter = 0;
					}
				}
				
				byte[] temp = received.toByteArray();
				length = temp.length;
				setStatus("закачано "+(i+1)+" из "+listSize, progressMax);
				
				// Responses of 30 bytes or less are not stored but still count toward
				// downloadedBytes.
				if (length > 30)
				{
					currentName = name;
					downloadedData = temp;
					storeDate(i);
					// Joined, so the next channel does not overwrite currentName and
					// downloadedData before they are stored, and the guide is read only once stored.
					new ParserThread(this).join();
				}
				downloadedBytes += length;
				this.closeQuietly(httpc, is);
			}
		} catch (OutOfMemoryError e) {
			setError(e);
		} catch (Exception e) {
			setError(e);
		} finally {
			// Set even after an error, so the settings are still saved.
			finished = true;
			repaint();
		}
	}
	
	  private static class ParserThread extends Thread {
		    private final DownloadCanvas dCanvas;

		    public ParserThread(DownloadCanvas dCanvas) {
		      this.dCanvas = dCanvas;
		      // The thread starts itself in the constructor, so the caller only needs to join it.
		      start();
		    }
		    public void run() {
		      try {
		    	  // Marks that channel data has been stored; fillSettingValues saves this as slot
		    	  // 3.
		    	  loaded = true;
		    	  dCanvas.storage = new RecordStoreWrapper(dCanvas.currentName);
		    	  if (!dCanvas.storage.writeRecord(1,dCanvas.downloadedData))
		    	  {
		  			System.out.println("Косяк");
		  		}
		    	  dCanvas.storage.close();
		    	  // Cleared once written, so the byte array can be freed before the next download.
		    	  dCanvas.downloadedData = null;
		    	  dCanvas.currentName = null;
		      } catch (NullPointerException npe) {
		      	dCanvas.setError(npe);
		      }
		    }
	  }
}
