/*
 * Interface for a list of address strings kept together with a label, a list of tags and an expiry
 * time.
 */
package app.telemetry;

import java.util.List;

public interface AddressStore {
   List<String> getAddresses();

   void setExpiryTime(long time);

   void addAddress(String address);

   void setAddresses(List<String> addresses);

   String getLabel();

   void setLabel(String label);

   List<String> getTags();

   void addTag(String tag);

   long getExpiryTime();
}
