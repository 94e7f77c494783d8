/*
 * Turns a text into a QR code bitmap with ZXing, sized to two thirds of the screen width, and
 * shows it in a bottom dialog with save and OK buttons. Save writes a PNG to a sharebox folder on
 * external storage, after checking that storage is mounted and has room. It then broadcasts so the
 * media scanner picks the image up. The fileName and dialog fields carry state from shareToQR to
 * the save step, and the context must be an Activity because the broadcast step casts it.
 */
package com.lorraria.push_dig.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorraria.push_dig.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * @description 二维码工具类
 */
public class QRUtil {
	/**
	 * Kept as a field so the save handler can close the dialog after a successful write.
	 */
	private Dialog dialog;

	private Context context;

	public QRUtil(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 生成二维码图片
	 * 
	 * @param text
	 * @param QR_WIDTH
	 * @param QR_HEIGHT
	 * @return
	 */
	private Bitmap createImage(String text,int QR_WIDTH,int QR_HEIGHT) {
		Bitmap bitmap = null;
		try {
			// 需要引入core包
			QRCodeWriter writer = new QRCodeWriter();
			Log.i("---", "生成的文本：" + text);
			// A null or empty text yields null, and shareToQR then shows nothing.
			if (text == null || "".equals(text) || text.length() < 1) {
				return null;
			}
			// 把输入的文本转为二维码
			BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT);

			System.out.println("w:" + matrix.getWidth() + "h:"
					+ matrix.getHeight());

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// Makes the encoder treat the text as UTF-8.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// Row-major pixel array: module (x, y) goes to index y*width + x, so x=5, y=2 in a
			// 720-wide image is index 1445. Set modules become black and the rest white.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = Color.BLACK;
					} else {
						pixels[y * QR_WIDTH + x] = Color.WHITE;
					}

				}
			}
			bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Set by shareToQR and read later by saveImage and notifiSDCard, so a save always uses the
	 * name from the latest shareToQR call.
	 */
	private String fileName;
	public void shareToQR(String shareUrl,String fileName) {
		this.fileName=fileName;
		int screenWhitch = ViewSetUtils.getScreenWidth(context);
		// The square side is two thirds of the screen width; a 1080 px wide screen gives 720 x
		// 720.
		Bitmap bitmap = createImage(shareUrl, screenWhitch * 2 / 3, screenWhitch * 2 / 3);
		if (bitmap != null) {
			showQRDialog(bitmap);
		}
	}
	private void showQRDialog(final Bitmap bitmap) {
		dialog = new Dialog(context, R.style.MyDialogStyleBottom);
		dialog.setContentView(R.layout.code_dialog);
		ImageView imgView = (ImageView) dialog.findViewById(R.id.dialog_img);
		imgView.setImageBitmap(bitmap);
		TextView saveTextView = (TextView) dialog.findViewById(R.id.dialog_save);
		TextView okTextView = (TextView) dialog.findViewById(R.id.dialog_ok);
		
		okTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		saveTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveImage(bitmap);
			}
		});
		
		dialog.show();
	}
	
	private void saveImage(Bitmap bitmap) {
			
		if(!ExistSDCard()){
			Toast.makeText(context, "未检测到SD卡!", Toast.LENGTH_SHORT).show();
		}else{
			Log.i("SDCard_size", "图片大小："+bitmap.getRowBytes()*bitmap.getHeight()+"\n 剩余空间:"+getSDFreeSize());
			// Takes the uncompressed size, rowBytes times height, as the space needed; the long
			// cast keeps the product out of int overflow. A 720 x 720 ARGB_8888 bitmap has 2880
			// row bytes, so 2,073,600 bytes must be free.
			if((long)bitmap.getRowBytes()*bitmap.getHeight()>getSDFreeSize()){
				Toast.makeText(context, "SD卡剩余空间不足！", Toast.LENGTH_SHORT).show();
			}else{
				
				// 保存的路径
				String QRdir = Environment.getExternalStorageDirectory()
						.getAbsolutePath() // 获取根目录 
						+ "/sharebox/";
				File dir = new File(QRdir);
				if (!dir.exists()) {// 判断文件夹是否存在
					dir.mkdirs();// 创建文件夹
				}
				// 因为是保存为png格式，因此新建一个png类型的文件。
				File file = new File(QRdir,fileName + ".png");
				// An older file with the same name is removed so the new image replaces it.
				if (file.exists()) {
					file.delete();
				}
				// try-with-resources closes the stream on both paths. On IOException, the partial
				// file is removed and a failure toast is shown.
				try (FileOutputStream b = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, b);
					b.flush();
					Toast.makeText(context, QRdir + fileName + ".png已保存到本地！", Toast.LENGTH_SHORT).show();
					notifiSDCard(QRdir);
					
					dialog.dismiss();
				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
					Toast.makeText(context, "图片保存失败！", Toast.LENGTH_SHORT).show();
				}
		
			}}
	}
	private boolean ExistSDCard() {
		//是否存在SD卡
		return Environment.getExternalStorageState().equals(
			Environment.MEDIA_MOUNTED);
	}
	private long getSDFreeSize(){
		//SD卡剩余空间
		File path = Environment.getExternalStorageDirectory(); 
		StatFs sf = new StatFs(path.getPath()); 
		long blockSize = sf.getBlockSize(); 
		long freeBlocks = sf.getAvailableBlocks(); 
		// Available blocks times block size, both long, gives the free bytes.
		return freeBlocks * blockSize; 

	}
	
	private void notifiSDCard(String QRdir) {
		// 把文件插入到系统图库
		final Activity act=(Activity) context;
		
		
		// Needs context to be an Activity because of the cast above. On KitKat and later only the
		// saved file is scanned; older releases get a media-mounted broadcast for the whole
		// directory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//判断版本4.4以上才能用
		    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		     File file = new File(QRdir, fileName+ ".png");
		    Uri contentUri = Uri.fromFile(file);
		    mediaScanIntent.setData(contentUri);
		    act.sendBroadcast(mediaScanIntent);
		} else {
		    act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" +  QRdir)));
		}
	}

	

}
