package com.elbera.communityclient.sortlistview;

import com.elbera.communityclient.model.Data;

import java.util.Comparator;

/**
 * Puts "@" entries first and "#" entries last, and sorts everything else by its pinyin string.
 */
public class PinyinComparator implements Comparator<Data> {

	@Override
	public int compare(Data o1, Data o2) {
		 // If both sides are "@", or both are "#", this returns -1 in each direction, which breaks
		 // the Comparator contract.
		 if(o1.getPinyin().equals("@")||o2.getPinyin().equals("#")){  
	         return  -1;  
	    }else if(o1.getPinyin().equals("#")||o2.getPinyin().equals("@")){  
	            return  1;  
	    }else{  
	         return o1.getPinyin().compareTo(o2.getPinyin());  
		}
	}

}
