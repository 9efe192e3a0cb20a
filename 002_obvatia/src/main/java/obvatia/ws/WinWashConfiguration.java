/*
 * Reads the WinWash WSDL location for a plant from the database through PDPlant and caches it in
 * static fields, together with the plant ID it belongs to. getWsdlLocation reloads only when
 * nothing is cached or a different plant is asked for, then turns the trimmed text into a URL.
 */
package obvatia.ws;

import obvatia.bl.Main;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.PDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * In this class all properties are read from db
 */
public class WinWashConfiguration {

  private static IPDPlant pdPlant;
  private static String wsdlLocation;
  private static long wsdlPlantID;

  private static WinWashConfiguration winWashConfiguration = null;

  private WinWashConfiguration() {
  }

  public static WinWashConfiguration getInstance() {
    if (winWashConfiguration == null) {
    }
    winWashConfiguration = new WinWashConfiguration();
    return winWashConfiguration;
  }

  /**
   * A database error is logged and rethrown as ServerArchipelException, and the location and plant
   * ID cached before the call stay as they were.
   */
  private static synchronized void loadProperties(long plantID) throws ServerArchipelException {
    try {
      pdPlant = Main.getBean(PDPlant.class);
      wsdlLocation = pdPlant.getWinWashWSDLLocation(plantID);
      wsdlPlantID = plantID;
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Can not read database!");
      throw new ServerArchipelException("Can not read database!");
    }
    if (wsdlLocation != null) {
      wsdlLocation = wsdlLocation.trim();
    }
  }

  public URL getWsdlLocation(long plantID) throws ServerArchipelException {
    // Example: after a call for plant 5, a call for plant 7 reloads, and a second call for plant 7
    // reuses the cached text.
    if (wsdlLocation == null || wsdlPlantID != plantID) {
      loadProperties(plantID);
    }
    try {
      // A malformed location is logged and rethrown as ServerArchipelException with the text
      // included.
      return new URL(wsdlLocation);
    } catch (MalformedURLException ex) {
      String message = "URL is not valid " + wsdlLocation;
      ExceptionHandlerServer.handleWithLogOnly(ex, message);
      throw new ServerArchipelException(message);
    }
  }
}
