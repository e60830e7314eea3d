package com.belvefen.beta.camera;

import java.util.Comparator;
import java.util.HashMap;

public class CameraComparator implements Comparator<Object>  
{  
    /**
     * Orders record maps by their "longitude" text read as numbers, the order GPSTools.checkCamera
     * searches.
     */
    public int compare(Object o1, Object o2)   
    {  
        HashMap<String, String> m1 = (HashMap<String, String>) o1;   
        HashMap<String, String> m2 = (HashMap<String, String>) o2;   
         
        String longitude1 = m1.get("longitude");
        		
        String longitude2 = m2.get("longitude");   
      
        return Double.compare(Double.parseDouble(longitude1), Double.parseDouble(longitude2));  
    }  
}
