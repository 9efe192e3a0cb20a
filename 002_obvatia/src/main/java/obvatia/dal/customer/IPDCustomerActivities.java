package obvatia.dal.customer;

import obvatia.bl.product.Activity;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Persistence of the activities a customer has.
 */
public interface IPDCustomerActivities {

	/** The customer's activities (their IDs). */
	ArrayList<Activity> getAllCustomerActivities(long customerID) throws ServerArchipelException;
}
