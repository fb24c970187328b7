package com.elbera.communityclient.sortlistview;

import com.elbera.communityclient.model.Data;

import java.util.Comparator;

/**
 * Puts "@" entries first and "#" entries last, and sorts everything else by its pinyin string.
 */
public class PinyinComparator implements Comparator<Data> {

	@Override
	public int compare(Data o1, Data o2) {
		 // If both sides are "@", or both are "#", they compare as equal, as the Comparator
		 // contract requires.
		 if(o1.getPinyin().equals(o2.getPinyin())){
	         return 0;
	    }
		 if(o1.getPinyin().equals("@")||o2.getPinyin().equals("#")){  
	         return  -1;  
	    }else if(o1.getPinyin().equals("#")||o2.getPinyin().equals("@")){  
	            return  1;  
	    }else{  
	         return o1.getPinyin().compareTo(o2.getPinyin());  
		}
	}

}
