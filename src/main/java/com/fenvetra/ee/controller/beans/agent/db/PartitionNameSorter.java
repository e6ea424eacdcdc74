package com.fenvetra.ee.controller.beans.agent.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Sorts partition suffixes numerically without duplicates. For example, PART10, PART2 and PARTMAX
 * give "2", "10", "MAX".
 */
public class PartitionNameSorter
{
	private final TreeSet<Integer> sorter = new TreeSet<>();

	public void addPartitionName(final String name)
	{
		//all partition names start with "PART"
		if(name == null || !name.toUpperCase().startsWith("PART"))
		{
			throw new IllegalArgumentException(name + " is not a valid partition name");
		}

		// PARTMAX is excluded here and added back in as the last name later.
		if(!name.toUpperCase().equals("PARTMAX"))
		{
			// A non-numeric suffix throws NumberFormatException, and leading zeros are lost:
			// PART007 yields "7".
			sorter.add(Integer.parseInt(name.substring("PART".length())));
		}
	}

	public List<String> getSortedPartitionNames()
	{
		List<String> partitionNames = new ArrayList<>();

		Iterator<Integer> sortedNames = sorter.iterator();
		while(sortedNames.hasNext())
		{
			partitionNames.add(String.valueOf(sortedNames.next()));
		}

		//add in "MAX" as the last name.
		partitionNames.add("PARTMAX".substring("PART".length()));
		return partitionNames;

	}

	public void clear()
	{
		sorter.clear();
	}

}
