/*
 * Orders media, album or artist beans by title or name with a collator for the default locale. The
 * bean kind is fixed at construction by one of the three type constants.
 */
package com.belvefen.beta.music.tools;

import com.belvefen.beta.music.bean.AlbumBean;
import com.belvefen.beta.music.bean.ArtistBean;
import com.belvefen.beta.music.bean.MediaBean;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class MusicComparator implements Comparator {
    
	public static final int MEDIA_BEAN_TYPE = 0;
	public static final int ALBUM_BEAN_TYPE = 1;
	public static final int ARTIST_BEAN_TYPE = 2;
	
	private RuleBasedCollator collator;
	
	private int currentType;
	
	public MusicComparator(int type){
		this.currentType = type;
		collator = (RuleBasedCollator) Collator.getInstance(Locale.getDefault());  
	}
	
	/**
	 * Both arguments are cast to the bean class of the chosen type, so mixing kinds in one list
	 * throws ClassCastException. An unknown type makes every pair compare equal at 0.
	 */
	@Override
	public int compare(Object object1, Object object2) {
		int compareResult = 0;
		switch (currentType) {
		case MEDIA_BEAN_TYPE:
			compareResult = collator.compare(((MediaBean)object1).getMusicTitle(), ((MediaBean)object2).getMusicTitle());
			break;
		case ALBUM_BEAN_TYPE:
			compareResult = collator.compare(((AlbumBean)object1).getAlbumName(), 
					((AlbumBean)object2).getAlbumName());
			break;
		case ARTIST_BEAN_TYPE:
			compareResult = collator.compare(((ArtistBean)object1).getArtistName(), 
					((ArtistBean)object2).getArtistName());
			break;
		default:
			break;
		}
		return compareResult;
	}
}
