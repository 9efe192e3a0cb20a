/*
 * Lists the activities linked to a customer.
 */
package obvatia.dal.customer;

import obvatia.bl.product.Activity;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The customers' activities in table CUSTOMER_ACTIVITY.
 */
@Repository
public class PDCustomerActivities implements IPDCustomerActivities {

	@Override
	public ArrayList<Activity> getAllCustomerActivities(long customerID) throws ServerArchipelException {
		return new ArrayList<Activity>(PersistenceDelegate.query(
				"SELECT ACTIVITY_ID FROM CUSTOMER_ACTIVITY WHERE CUSTOMER_ID = ? ORDER BY ACTIVITY_ID", rs -> {
					// Each Activity carries only its ID, and the list is in ascending ID order. A
					// customer without rows gets an empty list.
					Activity activity = new Activity();
					activity.setID(rs.getLong(1));
					return activity;
				}, customerID));
	}
}
