/*
 * Handles the end of an address lookup for the position pane and reads the outcome from the
 * AddressSearch singleton. When the map helper reports 10002, a missingFlags value of 1 moves the
 * map to the returned coordinates and shows a toast for the status, while a value of 2 shows the
 * returned address. In both cases the finish message is then filled with the map center and the
 * shown address. On any other code the pane shows the socket-error text and leaves the address
 * out, and the method returns false on every path.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

import com.galvonex.lab.ar.search.AddressSearch;
import com.galvonex.lab.ar.search.DialogListener;
import com.google.android.maps.GeoPoint;

class PositionResultCallback implements DialogListener
{

  final SPConfigPositionPane pane;
  
  PositionResultCallback(SPConfigPositionPane pane) {
    this.pane=pane;
  }
  
  @Override
  public boolean onDialogDone()
  {
      AddressSearch result = AddressSearch.getInstance();
         
      // Any other error code takes the socket-error path below and leaves the address out of the
      // finish message.
      if (pane.mapHelper.getErrorCode() == 10002)
      {
          int statusCode,missingFlag;
          GeoPoint gp;
          String address,text;
          
          statusCode = result.getResponseCode();
          missingFlag = result.getMissingFlags();
          
          // A missingFlags value other than 1 or 2 skips straight to the finish message.
          if (missingFlag == 1)
          {
              // A status code other than 1, 2 or 99 shows no toast and leaves the map where it is.
              switch (statusCode)
              {
                  case 1: // exact
                      // Converts degree strings to integer microdegrees, so "25.5" gives 25500000.
                      // A null or non-numeric string makes parseDouble throw.
                      int lat2 = (int) (Double.parseDouble(result.getLat()) * 1E6);
                      int lon2 = (int) (Double.parseDouble(result.getLongitude()) * 1E6);
                      pane.moveToLatLng(lat2, lon2);
                                    
                      text = pane.getResources().getText(AppUtils.getResourceId(pane, "string", "position_address_exact"))
                                      .toString();
                      pane.showToast(text);
                      break;
                  case 2: // fuzzy
                      int lat1 = (int) (Double.parseDouble(result.getLat()) * 1E6);
                      int lon1 = (int) (Double.parseDouble(result.getLongitude()) * 1E6);
                      pane.moveToLatLng(lat1, lon1);
                                    
                      text = pane.getResources().getText(AppUtils.getResourceId(pane, "string", "position_address_fuzzy"))
                                      .toString();
                      pane.showToast(text);
                      break;
                  case 99: // parse error
                      text = pane.getResources().getText(AppUtils.getResourceId(pane, "string", "position_address_parse_error"))
                                      .toString();
                      pane.showToast(text);
                      break;
              }
          }
          else if (missingFlag == 2)
          {
              pane.progressBar.setVisibility(View.INVISIBLE);
              address = result.getAddress();
              if (address != null && address.length() != 0)
              {
                  pane.centerAddressView.setText(result.getAddress());
              }
              else
              {
                  // This TextView.setText overload takes the string resource id directly.
                  pane.centerAddressView.setText(AppUtils.getResourceId(pane.getApplicationContext(), "string",
                                  "position_address_parse_nodata"));
              }
          }
          gp = pane.mapView.getMapCenter();
          String addr = pane.centerAddressView.getText().toString();
          // An address longer than 16 characters is split after its 11th character and continues
          // on a new line indented by four ideographic spaces. A 20-character address gives 11
          // characters, then 9.
          if (addr.length() > 16) {
              addr = addr.substring(0, 11) + "\n　　　　" + addr.substring(11);
          }
          // The arguments go longitude first, then latitude, each in microdegrees divided by 1E6,
          // so 121500000 becomes 121.5.
          String msg = String.format(
                  pane.getString(AppUtils.getResourceId(pane, "string", "position_finish_dialog_message")),
                  (double) gp.getLongitudeE6() / 1E6, (double) gp.getLatitudeE6() / 1E6, addr);
          pane.finishMessageView.setText(msg);
      }
      else {
          pane.progressBar.setVisibility(View.INVISIBLE);
          pane.centerAddressView.setText(pane.getString(AppUtils.getResourceId(
                  pane.getApplicationContext(), "string", "position_socket_error")));
          GeoPoint gp = pane.mapView.getMapCenter();
          String addr = pane.centerAddressView.getText().toString();
          if (addr.length() > 16) {
              addr = addr.substring(0, 11) + "\n　　　　" + addr.substring(11);
          }
          String msg = String.format(
                  pane.getString(AppUtils.getResourceId(pane, "string", "position_finish_dialog_message")),
                  (double) gp.getLongitudeE6() / 1E6, (double) gp.getLatitudeE6() / 1E6, "");
          pane.finishMessageView.setText(msg);
      }
  
  return false;
  }}
