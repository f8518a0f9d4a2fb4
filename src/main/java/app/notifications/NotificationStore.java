package app.notifications;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import app.util.AppUtils;

/**
 * Keeps notifications in memory and persists them as one NotificationItem.toString() line each in
 * a private file.
 */
public class NotificationStore {
	
	public Context context;
	public ArrayList<NotificationItem> notifications;
	
	public NotificationStore(Context context) {
		this.context = context;
		
		notifications = new ArrayList<NotificationItem>();
				
		// Read notifications from file notifications.ser
		try {
			// The name must match the one used in save().
			FileInputStream fis = this.context.openFileInput("statistics\\notifications.ser");
	        String data = AppUtils.readStream(fis);
	        String [] lines = data.split("\n");
	        
	        for (String line : lines) {
	        	// Convert each line in a NotificationItem.
	        	NotificationItem notification =  NotificationItem.parse(line);
	        	// Lines that parse rejects, such as the empty string left by a trailing newline or
	        	// an empty file, are skipped.
	        	if (notification != null)
	    			notifications.add(notification);
	        }
	        
	        fis.close();
		}
     	catch (IOException e) {
     		e.printStackTrace();
     	}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Rebuilds the list from kept stored items plus incoming ones, then sorts and saves it.
	 */
	public void merge(ArrayList<NotificationItem> incomingItems) {
		// Create a temporary list with persistant notifications.
		ArrayList<NotificationItem> newList = new ArrayList<NotificationItem>();
		
		for (NotificationItem item : notifications) {
			// Keep persistent notifications, and unread ones of type 2, 3 or 4.
			if (!item.isPersistent()) {	
				if (item.read) continue;
				else {
					if (item.type != 2 && item.type != 3 && item.type != 4) continue;
				}
			}
			
			newList.add(item);
		}
		
		
		for (NotificationItem incomingItem : incomingItems) {
			boolean found = false;
			
			// Matches against the stored list, not newList. Edits to a matched item that was kept
			// therefore also appear in newList.
			for(NotificationItem oldItem : notifications) {
				// Find the stored notification with the same version, skipping types 2, 3 and 4.
				if (!incomingItem.version.equals(oldItem.version)) continue;
				
				// Stored items of types 2, 3 and 4 never match, so an incoming item with the same
				// version is added beside them.
				if (oldItem.type == 2 || oldItem.type ==3 || oldItem.type == 4 ) continue;
				
				// Copy mesage content from incoming notifications.
				oldItem.title = incomingItem.title;
				oldItem.message = incomingItem.message;
				
				// A persistent incoming item only updates the stored one; otherwise it takes the stored read state.
				if (incomingItem.isPersistent())
					found = true;
				else
					incomingItem.read = oldItem.read;
				
				break;
			}
			
			if (!found) {
				// Add new notifications.
				newList.add(incomingItem);
			}
		}
		
		notifications = newList;
		
		// newList is the same object as notifications, so this also sorts the stored list.
		Collections.sort(newList, NotificationItem.VERSION_ORDER);
		
		// Save the whole notifications in a serialized file (notifications.ser)
		save();
	}
	
	public void save() {
		if (context == null) return;
		
		try {
			// MODE_PRIVATE replaces the whole file on every save.
			FileOutputStream out = context.openFileOutput("statistics\\notifications.ser", Context.MODE_PRIVATE);
			
			// Save each notification in one line and concatenate them in a string.
	        StringBuilder builder = new StringBuilder();
			for (NotificationItem item : notifications) {
				String line = item.toString().concat("\n");
				builder.append(line);
			}
			
			// Save the string in a file
			out.write(builder.toString().getBytes());
			out.close();
        } catch (IOException e) {
      	  e.printStackTrace();
		}
	}
}
