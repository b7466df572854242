/*
 * Queries the device's external audio media store for MP3, WMA and AAC-ADTS files and turns each
 * matching row into a Song. readDataFromSD builds the filter, column list and query, then hands a
 * cursor already on its first row to getSongList. getSongList reads the columns by position,
 * formats the size and type, and closes the cursor. getFileInfo forwards to readDataFromSD.
 */
package com.belvilor.android.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import com.belvilor.android.framework.domain.entity.Song;

import java.util.ArrayList;
import java.util.List;

public class SongUtil {
	public SongUtil() {
		
	}
	public static List<Song> getFileInfo(Context context) {
		return readDataFromSD(context);
	}
	public static List<Song> readDataFromSD(Context context) {
		// Three MIME_TYPE tests joined by "or"; each "?" is bound in order to one entry of
		// selectionArgs, so the two must keep the same count.
		String selection = 	MediaStore.Audio.Media.MIME_TYPE + "= ? "+ "or "+
				MediaStore.Audio.Media.MIME_TYPE + "= ? "+ "or "+
				MediaStore.Audio.Media.MIME_TYPE + "= ? ";
		String[] selectionArgs = {"audio/mpeg","audio/x-ms-wma","audio/aac-adts"};
		// The order of these columns fixes the indexes getSongList reads (_ID at 0 is fetched but
		// unused), so reordering or inserting a column breaks that method.
		String[] projection = new String[] {
				Media._ID,//列表编号
				Media.DISPLAY_NAME,//显示名字
				Media.TITLE,//歌曲名
				Media.DURATION,// 持续时间
				Media.ARTIST,//歌手
				Media.ALBUM,//专辑
				Media.YEAR ,//歌曲年代
				Media.MIME_TYPE ,//文件类型
				Media.SIZE,
				Media.DATA };//file path
		
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, projection, selection,
				selectionArgs, null);
		
		// When no rows match or the provider gives no cursor, this returns null rather than an
		// empty list, so callers must check for null.
		if (cursor != null && cursor.moveToFirst()) {
			return getSongList(cursor); //获取歌曲信息
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
	}
	/**
	 * 获取音频文件信息
	 */
	public static List<Song> getSongList(Cursor cursor) {
		// The cursor must already be on a valid row, because the do-while reads before the first
		// moveToNext; the cursor is closed here, not by the caller.
		List<Song> songs = new ArrayList<Song>();
		do {
            Song song = new Song();
		       song.fileName = cursor.getString(1);
		       song.fileTitle = cursor.getString(2);
		       song.duration = cursor.getFloat(3);	
		       song.singer = cursor.getString(4);
		       song.album = cursor.getString(5);
		       if(cursor.getString(6)!=null){		    	   
		       song.year= cursor.getString(6);
		       }else{
		       song.year= "undefine";
		       }
		       // Any MIME type other than these three leaves fileType at its default.
		       if("audio/mpeg".equals(cursor.getString(7).trim())){
			       song.fileType="mp3";
		       }else if("audio/x-ms-wma".equals(cursor.getString(7).trim())){
                   song.fileType="wma";
		       }else if( "audio/aac-adts".equals(cursor.getString(7).trim())){
                   song.fileType="aac";
		       }
            if(cursor.getString(8)!=null){		    	   
            	// Bytes divided by 1024 twice give megabytes, cut to at most four characters, e.g.
            	// 3,500,000 bytes gives 3.3378..., which becomes "3.33M"; Math.min keeps short
            	// values such as "5.0" from overrunning.
            	float temp = (float) cursor.getInt(8) / 1024 / 1024;
            	String tempString=temp+"";
            	String tempString2=tempString.substring(0, Math.min(4, tempString.length()));
            	song.fileSize=tempString2+"M";
		       }else{
		    	   song.fileSize= "undefine";
		       }		       
		       // When the path column is null, filePath keeps its default.
		       if(cursor.getString(9)!=null){		    	   
		    	   song.filePath = cursor.getString(9);
		       }
			songs.add(song);
		} while (cursor.moveToNext());
		cursor.close();
		return songs;
	}

}
