/*
 * Shows the entries of a picture folder on external storage as a scrolling list, sorted with
 * ReverseComparator. Tapping an entry opens ViewerActivity for that folder. A long press opens a
 * context menu to rename, delete or "send to" the entry through confirmation dialogs. onCreate
 * must build sd_path before any list is built, and each resume rebuilds the list from disk. The
 * top row and its pixel offset are saved when the window loses focus, and restored after every
 * rebuild, so the scroll spot survives these refreshes.
 */
package jp.co.belrivik.panocamfree.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The dialog and item-selection callbacks it implements have empty bodies; each dialog below uses
 * its own anonymous listener instead.
 */
public class ViewerMenuActivity
	extends ListActivity
	implements DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener{

	// 画像ディレクトリ
	private String dir;
	/**
	 * Path handed to ViewerActivity: the entry's full path with a trailing slash.
	 */
	private String fpath;
	/**
	 * Entry names are appended to this with no separator, so the PIC_PATH string must supply the
	 * slashes for paths to resolve.
	 */
	private String sd_path;
	/**
	 * Row positions index this array directly, so it must stay in the same order as arrayList and
	 * the adapter.
	 */
	public String[] fnames;
	/**
	 * Row picked by the latest long press; the dialog OK callbacks read it later, when they run.
	 */
	private int curPos=0;
	private ArrayAdapter<String> arrayAdapter=null;
	/**
	 * Shared with the rename OK callback, which reads the typed text from it.
	 */
	private EditText newName=null;
	private ArrayList<String> arrayList=null;
	private Resources res=null;
	/**
	 * Static, so the scroll spot is kept across instances of this activity in the same process.
	 */
	private static int topPosition=0;
	private static int topPositionY=0;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		dir = getString(R.string.PIC_PATH);
		// sdcardのルートパスを取得する。
		sd_path = Environment.getExternalStorageDirectory().getPath();
		// sdcardが存在するか判定
		if (sd_path == null | sd_path.length() == 0) {
			errorDialog("SDカードエラー:1");
		} else {
			sd_path = sd_path + dir;
			// sdcardが読めるかを判定
			U.l("SD card read check");
			File currentDir = new File(sd_path);
			// Only when the folder is readable is the list built; otherwise the Exit dialog is the
			// only way out.
			if (currentDir.canRead() && currentDir.exists()){
				setFileList();
				U.l("end of onCreate");
			} else {
				errorDialog("SDカードエラー:2");
			}
		}
	}

	/**
	 * Creates a new adapter on each call from a fresh directory read, so changes made on disk show
	 * after a resume or rename.
	 */
	private void setFileList(){
		U.l("setFileList");
		
		updateArrayList();
		
		arrayAdapter = new ArrayAdapter<String>(this, R.layout.my_list_item, arrayList);

		ListView lv = this.getListView();
		lv.setVerticalFadingEdgeEnabled(true);
		lv.setHorizontalFadingEdgeEnabled(true);
		lv.setFadingEdgeLength(50);
		lv.setFastScrollEnabled(true);
	    this.setListAdapter(arrayAdapter);
	    // 画面を更新する。
	    lv.refreshDrawableState();
	    // コンテキストメニューを登録する。
	    registerForContextMenu(lv);
	}
	
	private void updateArrayList(){
		// カレントディレクトリのファイル一覧の要素を配列にする。
		fnames = new File(sd_path).list();
		// File.list returns null when the path is not a directory or cannot be read; the empty
		// array keeps the sort and list building below from failing.
		if (fnames == null || fnames.length == 0) {
			// ファイルがない場合はエラーを返す。
			errorDialog("画像データがありません");
			finish();
			fnames = new String[0];
		}

		// 大きい順に並び替えを実施する。
		Arrays.sort(fnames, new ReverseComparator());

		// 配列をリストに変換する。
		arrayList = new ArrayList<String>(Arrays.asList(fnames));
	}

	@Override
	protected void onResume() {
		U.l("onResume");
		// The adapter must be replaced before updatePosition, or the saved position would be
		// applied to the old list.
		setFileList();
		updatePosition();
		super.onResume();
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long index){
		super.onListItemClick(list, view, position, index);
		U.l("onListItemClick");
		// ビューワ画面のリソースを設定する。
		fpath = sd_path + fnames[position] + "/";
		U.l("fpath="+fpath);
		Intent myIntent = new Intent(ViewerMenuActivity.this, ViewerActivity.class);
		// ファイルパスを引き渡す。
		myIntent.putExtra("fpath", fpath);
		startActivity(myIntent);
	}


	public void onClick(DialogInterface dialog, int which) {
	}


	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}


	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		U.l("hasFocus="+hasFocus);
		// Focus is lost when ViewerActivity or a dialog covers this window, so the spot is saved
		// before any rebuild.
		if(!hasFocus){
			// 最上段の要素と表示位置を保存する。
			savePosition();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void updatePosition(){
		// 最上段の要素と表示位置を設定する。
		ListView lv = this.getListView();
		lv.setSelectionFromTop(topPosition,topPositionY);
		U.l("top="+topPosition+" topY="+topPositionY);
	}

	private void savePosition(){
		U.l("savePosition");
		// 最上段の要素と表示位置を保存する。
		ListView lv = this.getListView();
		topPosition = lv.getFirstVisiblePosition();
		View first = lv.getChildAt(0);
		// getTop is the pixel offset of the partly hidden top row, e.g. -30; with no rows shown
		// the offset is 0.
		topPositionY = (first == null) ? 0 : first.getTop();
		U.l("top="+topPosition+" topY="+topPositionY);
	}

	/**
	 * Pressing Exit on this dialog closes the activity.
	 */
	private void errorDialog(String msg) {
		AlertDialog.Builder b=new AlertDialog.Builder(ViewerMenuActivity.this);
		b.setTitle(msg)
		.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int whichButton) {
	        	   finish();
	           }
		}).show();
	}
	
	@SuppressWarnings("unused")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		// These titles also act as the dispatch keys, because onContextItemSelected compares item
		// titles against the same strings.
		menu.setHeaderTitle(getStr(R.string.context_title));
		menu.add(getStr(R.string.context_rename));
		menu.add(getStr(R.string.context_delete));
		menu.add(getStr(R.string.context_sendto));

		U.l("onCreateContextMenu ");
		
		ListView lv = this.getListView();
		int pos = lv.getSelectedItemPosition();
		U.l("pos="+pos);
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item){
		U.l("item="+item.getTitle());
		
		AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		U.l("info.position="+info.position);
		curPos = info.position;
		
		if(curPos<0){
			// 位置が不正
			U.l("error pos<0");
		}else{
			String s = (String) item.getTitle();
			if(s.equals(getStr(R.string.context_rename))){
				// 名前を変更する
				AlertDialog.Builder b=new AlertDialog.Builder(this);
				b.setMessage(getStr(R.string.context_input_newname));
				
				newName = new EditText(this);
				newName.setWidth(200);
				// The field starts out holding the current name, so the user edits it rather than
				// typing it from scratch.
				newName.setText(fnames[curPos]);
				
				b.setView(newName);
				b.setTitle(getStr(R.string.context_rename));
				b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	String oldDir = fnames[curPos];
						String newDir = newName.getText().toString();
						File oldFile = new File(sd_path + oldDir);
						File newFile = new File(sd_path + newDir);
						// An existing target only triggers a message; no rename is attempted.
						if( newFile.exists() ){
							errorDialog(getStr(R.string.context_input_different_name));
						} else if( !oldFile.renameTo(newFile) ){
							errorDialog(getStr(R.string.context_rename_error));
						}
						// 最上段の要素と表示位置を保存する。
						savePosition();
						setFileList();
						// 最上段の要素と表示位置を設定する。
						updatePosition();
			        }
				});
				b.setNegativeButton(getStr(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
				});
				b.show();
			}
			if(s.equals(getStr(R.string.context_delete))){
				// 削除する
				AlertDialog.Builder b=new AlertDialog.Builder(this);
				b.setMessage(getStr(R.string.context_confirm_delete));
				
				TextView tv = new TextView(this);
				tv.setText(fnames[curPos]);
				tv.setTextSize(20);
				tv.setGravity(Gravity.CENTER);
				
				b.setView(tv);
				b.setTitle(getStr(R.string.context_confirm));
				b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	U.l("delete");
			        	// The path is built when OK is pressed, using curPos as it is at that
			        	// moment.
			        	String dir = sd_path + fnames[curPos];
			        	U.l("dir="+dir);
			        	U.delFolder(new File(dir));
						// 新しくメニューを読み込みなおす。
						onResume();
			        }
				});
				b.setNegativeButton(getStr(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
				});
				b.show();
			}
			if(s.equals(getStr(R.string.context_sendto))){
				// ビューワを生成する。
				AlertDialog.Builder b=new AlertDialog.Builder(this);
				b.setMessage(getStr(R.string.context_confirm_sendto));
				
				TextView tv = new TextView(this);
				tv.setText(fnames[curPos]);
				tv.setTextSize(20);
				tv.setGravity(Gravity.CENTER);
				
				b.setView(tv);
				b.setTitle(getStr(R.string.context_confirm));
				b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	U.l("sendto");
			        	String dir = sd_path + fnames[curPos];
			        	U.l("dir="+dir);

						AssetManager am = getResources().getAssets();
			        	// The viewer builder is given the app's asset manager, then make receives
			        	// the chosen entry's full path.
			        	CreateViewer cv = new CreateViewer(am);
						cv.make(dir);
						
						// 新しくメニューを読み込みなおす。
						onResume();
			        }
				});
				b.setNegativeButton(getStr(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
				});
				b.show();
			}		
			// Each dialog only shows here; the file work runs later in its OK callback.
			return super.onContextItemSelected(item);
	    }
		// Reached only when the menu gave a negative position.
		return false;
	}

	/**
	 * Fetches Resources on first use and reuses it for later string lookups.
	 */
	private String getStr(int id){
		if(res==null){
			res = getResources();
		}
		return res.getString(id);
	}
}
