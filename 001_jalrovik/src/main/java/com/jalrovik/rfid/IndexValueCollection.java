package com.jalrovik.rfid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.llrp.ltk.generated.parameters.ReceiveSensitivityTableEntry;
import org.llrp.ltk.generated.parameters.TransmitPowerLevelTableEntry;

/**
 * Helper class that maintains a collections of &lt;IndexValue&gt; objects
 * and computes statistical values based on.
 *
 */
public class IndexValueCollection {
	private int indexForMinValue;
	private int minValue;
	private int indexForMaxValue;
	private int maxValue;
	private int step;
	
	private List<?> table;
	private List<IndexValue> idxList;
	
	public IndexValueCollection(List<?> table){
		this.table = table;
		fillDefaults();
		prepareIdxList();
		prepareValues();
	}
	/**
	 * Places default values in the calculated values resource
	 */
	private void fillDefaults(){
		indexForMinValue	= 0;
		// Sentinels that the first entry replaces; on an empty table min stays MAX_VALUE and max
		// stays MIN_VALUE.
		minValue			= Integer.MAX_VALUE;
		indexForMaxValue	= 0;
		maxValue			= Integer.MIN_VALUE;
		step				= 0;
		idxList				= null;
	}
	/**
	 * Prepares the collection for parsing and computing
	 */
	private void prepareIdxList(){
		// A null table leaves idxList null, so getValueForIndex returns 0.
		if(table == null)
			return;
		idxList = new ArrayList<>(table.size());
		IndexValue idx = null;
		for(Object obj : table){
			idx = null;
			try {
				if(obj instanceof TransmitPowerLevelTableEntry){
					idx = new IndexValue(((TransmitPowerLevelTableEntry)obj).getIndex().intValue(),
							((TransmitPowerLevelTableEntry)obj).getTransmitPowerValue().intValue());
				}
				else if(obj instanceof ReceiveSensitivityTableEntry){
					// Sensitivity is shifted by -80, e.g. raw 10 gives -70. Raw 0 gives -80 and
					// the entry is dropped.
					idx = new IndexValue(((ReceiveSensitivityTableEntry)obj).getIndex().intValue(),
							-80 + ((ReceiveSensitivityTableEntry)obj).getReceiveSensitivityValue().intValue());
					if(idx.getValue()==-80)
						idx = null;
				}
			} catch(NullPointerException npe){
				// Entries with a null index or value are skipped, as are entries of any other
				// type.
				idx = null;
			}
			if(idx!=null)
				idxList.add(idx);
		}
	}
	/**
	 * Parses through the indexed values and compute the statistical data
	 */
	private void prepareValues(){
		if(idxList == null || idxList.isEmpty())
			return;

		ArrayList<Integer> distinctSteps;
		int []steps = new int[idxList.size()];
		for(int idx = 0; idx< steps.length; idx++)
			steps[idx] = Integer.MAX_VALUE;

		int prevValue = Integer.MAX_VALUE;
		int stepPrevious;
		// Steps are differences between neighbours in sorted order.
		Collections.sort(idxList);
		distinctSteps = new ArrayList<>();
		for(IndexValue idx : idxList){
			if(minValue > idx.getValue()){
				minValue = idx.getValue();
				indexForMinValue = idx.getIndex();
			}
			if(maxValue < idx.getValue()){
				maxValue = idx.getValue();
				indexForMaxValue = idx.getIndex();
			}
			// MAX_VALUE marks that no previous entry exists yet.
			if(prevValue!=Integer.MAX_VALUE){
				stepPrevious = idx.getValue() - prevValue;
				if(!distinctSteps.contains(stepPrevious))
					distinctSteps.add(stepPrevious);
			}
			
			prevValue = idx.getValue();
		}
		// handle wrong inputs
		// not valid
		// - one value
		// - more steps
		if(distinctSteps.size() == 1)
			step = distinctSteps.get(0);
		else if(distinctSteps.isEmpty())
			step = Integer.MAX_VALUE -1;
		else
			step = Integer.MAX_VALUE;
	}
	/**
	 * Get the index with the smaller parameter's value
	 * @return
	 * index, reader setting
	 */
	public int getIndexForMinValue(){
		return indexForMinValue;
	}
	/**
	 * Get the smaller parameter's value for the reader
	 * @return
	 * value for the parameter
	 */
	public int getMinValue(){
		return minValue;
	}
	/**
	 * Get the index with the larger parameter's value
	 * @return
	 * index, reader setting
	 */
	public int getIndexForMaxValue(){
		return indexForMaxValue;
	}
	/**
	 * Get the larger parameter's value for the reader
	 * @return
	 * value for the parameter
	 */
	public int getMaxValue(){
		return maxValue;
	}
	/**
	 * Returns the reader's setting step for the parameter  or error if reader issue
	 * @return
	 * reader's setting step for the parameter
	 */
	public int getStep() throws Exception{
		// The two sentinel values are turned into exceptions, so callers never receive them as a
		// step.
		if(step == Integer.MAX_VALUE -1)
			throw new Exception("Step cannot be determined!");
		if(step == Integer.MAX_VALUE)
			throw new Exception("Multiple steps found!");
		return step;
	}
	/**
	 * returns the actual value of the index
	 * @param index
	 * the index for the seed
	 * @return
	 * actual value
	 */
	public int getValueForIndex(int index){
		// Returns the first match. An unknown index gives 0, which looks the same as a real value
		// of 0.
		if(idxList == null)
			return 0;
		for(IndexValue idx : idxList)
			if(idx.getIndex() == index)
				return idx.getValue();
		return 0;
	}
}
