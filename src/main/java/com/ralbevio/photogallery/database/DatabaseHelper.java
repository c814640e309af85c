/*
 * Maps Image, SubImage, Config and RateAndReview objects to and from the tables, running each
 * statement through Database. Images and sub-images are linked by parent_id. insertJson writes
 * each image first so that its new row id can be stored on its sub-images, and the readers load
 * images and then fetch sub-images by image id. The local URL columns are filled in later by the
 * update methods, and isImageUrlExistsInDatabase checks a path against all three URL columns.
 * Config and rate_review are read by scanning every row, so the last row read decides the returned
 * values.
 */
package com.ralbevio.photogallery.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralbevio.photogallery.pojos.Config;
import com.ralbevio.photogallery.pojos.Image;
import com.ralbevio.photogallery.pojos.RateAndReview;
import com.ralbevio.photogallery.pojos.SubImage;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper {

	private Context mContext;

	private final Database mDatabase;

	public DatabaseHelper(Context context) {
		mContext = context;
		mDatabase = new Database(context);
	}

	/**
	 * Each insert opens and closes the database on its own, and no transaction wraps them, so rows
	 * written before a failure stay stored.
	 */
	public void insertJson(List<Image> jsonArray) {

		for (final Image image : jsonArray) {
			ContentValues values = new ContentValues();
			values.put(DatabaseContract.TableImages.IMAGE_UPLOAD_DATE,
					image.getImageUploadDateOnServer());
			values.put(DatabaseContract.TableImages.NAME, image.getName());
			values.put(DatabaseContract.TableImages.FILE_NAME,
					image.getFileNameOnServer());

			// Sets the image id to the new row id, or to -1 if the insert failed; that value then
			// becomes the parent_id of its sub-images.
			image.setId(mDatabase.insertData(
					DatabaseContract.TableImages.TABLE_NAME, values));

			List<SubImage> subImages = image.getSubImages();

			for (SubImage subImage : subImages) {
				subImage.setParentId(image.getId());

				// The same ContentValues is reused, so clearing it removes image_upload_date and
				// the previous sub-image's values. Otherwise the insert would name a column that
				// sub_images lacks.
				values.clear();

				values.put(DatabaseContract.TableSubImages.PARENT_ID,
						subImage.getParentId());
				values.put(DatabaseContract.TableSubImages.NAME,
						subImage.getName());
				values.put(DatabaseContract.TableSubImages.SIZE,
						subImage.getSize());
				values.put(DatabaseContract.TableSubImages.FILE_NAME,
						subImage.getFileNameOnServer());
				values.put(DatabaseContract.TableSubImages.THUMB_FILE_NAME,
						subImage.getThumbFileNameOnServer());

				subImage.setId(mDatabase.insertData(
						DatabaseContract.TableSubImages.TABLE_NAME, values));
			}
		}
	}

	/**
	 * Runs in two passes: one query collects every image, then one sub_images query runs per
	 * image. Ten images therefore mean eleven queries.
	 */
	public List<Image> getAllImages() {
		final List<Image> images = new ArrayList<>();
		Log.d("database", "Fetched image: 111");
		mDatabase.getData(DatabaseContract.TableImages.TABLE_NAME,
				new Consumer() {

					@Override
					public void consume(Cursor cursor) {
						Image image = new Image();
						getImageDataFromCursor(cursor, image);
						images.add(image);
					}
				});

		for (Image image : images) {
			image.setSubImages(getSubImages(image.getId()));
		}

		return images;
	}
	
	private void getImageDataFromCursor(Cursor cursor, Image image) {
		image.setId(cursor.getInt(cursor
								.getColumnIndex(DatabaseContract.TableImages._ID)));
		image.setName(cursor
								.getString(cursor
										.getColumnIndex(DatabaseContract.TableImages.NAME)));
		image.setFileNameOnServer(cursor
								.getString(cursor
										.getColumnIndex(DatabaseContract.TableImages.FILE_NAME)));
		image.setImageUploadDateOnServer(cursor
								.getString(cursor
										.getColumnIndex(DatabaseContract.TableImages.IMAGE_UPLOAD_DATE)));
		image.setLocalUrl(cursor
								.getString(cursor
										.getColumnIndex(DatabaseContract.TableImages.LOCAL_URL)));
	}

	/**
	 * If no row has this id, consume never runs, so the returned Image keeps its initial values
	 * and the sub-image lookup uses its initial id.
	 */
	public Image getImage(long imageId) {
		final Image image = new Image();
		
		// The numeric id is written straight into the clause; an imageId of 7 gives "_id = 7".
		String where = DatabaseContract.TableImages._ID + " = " + imageId;

		mDatabase.getData(DatabaseContract.TableImages.TABLE_NAME, null, where, null,
				new Consumer() {

					@Override
					public void consume(Cursor cursor) {
						getImageDataFromCursor(cursor, image);
					}
				});

		image.setSubImages(getSubImages(image.getId()));

		return image;
	}

	public List<SubImage> getSubImages(long imageId) {

		final List<SubImage> subImages = new ArrayList<>();

		// An imageId of 7 gives "parent_id = 7", matching every sub-image stored under that image.
		String where = DatabaseContract.TableSubImages.PARENT_ID + " = "
				+ imageId;

		mDatabase.getData(DatabaseContract.TableSubImages.TABLE_NAME, null,
				where, null, new Consumer() {

					@Override
					public void consume(Cursor cursor) {

						SubImage subImage = new SubImage();

						subImage.setId(cursor
								.getInt(cursor
										.getColumnIndex(DatabaseContract.TableSubImages._ID)));
						subImage.setParentId(cursor
								.getInt(cursor
										.getColumnIndex(DatabaseContract.TableSubImages.PARENT_ID)));
						subImage.setName(cursor
								.getString(cursor
										.getColumnIndex(DatabaseContract.TableSubImages.NAME)));
						subImage.setSize(cursor
								.getString(cursor
										.getColumnIndex(DatabaseContract.TableSubImages.SIZE)));
						subImage.setFileNameOnServer(cursor
								.getString(cursor
										.getColumnIndex(DatabaseContract.TableSubImages.FILE_NAME)));
						subImage.setThumbFileNameOnServer(cursor
								.getString(cursor
										.getColumnIndex(DatabaseContract.TableSubImages.THUMB_FILE_NAME)));
						subImage.setLocalUrl(cursor
								.getString(cursor
										.getColumnIndex(DatabaseContract.TableSubImages.LOCAL_URL)));
						subImage.setLocalThumbUrl(cursor
								.getString(cursor
										.getColumnIndex(DatabaseContract.TableSubImages.LOCAL_THUMB_URL)));

						subImages.add(subImage);

						Log.d("database",
								"Fetched sub image: " + subImage.toString());
					}
				});

		Log.d("database", "returning subImages");

		return subImages;
	}

	/**
	 * Changes only local_url on the row whose _id matches; the number of updated rows is ignored.
	 */
	public void updateLocalUrl(SubImage subImage) {
		String whereClause = DatabaseContract.TableSubImages._ID + " = "
				+ subImage.getId();

		ContentValues contentValues = new ContentValues();
		contentValues.put(DatabaseContract.TableSubImages.LOCAL_URL,
				subImage.getLocalUrl());

		mDatabase.updateData(DatabaseContract.TableSubImages.TABLE_NAME,
				contentValues, whereClause);

	}

	public void updateLocalUrl(Image image) {
		String whereClause = DatabaseContract.TableImages._ID + " = "
				+ image.getId();

		ContentValues contentValues = new ContentValues();
		contentValues.put(DatabaseContract.TableImages.LOCAL_URL,
				image.getLocalUrl());

		mDatabase.updateData(DatabaseContract.TableImages.TABLE_NAME,
				contentValues, whereClause);

	}

	/**
	 * Same pattern as updateLocalUrl, but it writes local_thumb_url.
	 */
	public void updateLocalThumbUrl(SubImage subImage) {
		String whereClause = DatabaseContract.TableSubImages._ID + " = "
				+ subImage.getId();

		ContentValues contentValues = new ContentValues();
		contentValues.put(DatabaseContract.TableSubImages.LOCAL_THUMB_URL,
				subImage.getLocalThumbUrl());

		mDatabase.updateData(DatabaseContract.TableSubImages.TABLE_NAME,
				contentValues, whereClause);

	}
	
	/**
	 * Empties both tables; with AUTOINCREMENT, SQLite does not reuse old ids, so new rows continue
	 * from the highest id used so far.
	 */
	public void deleteAllImages() {
		mDatabase.deleteData(DatabaseContract.TableImages.TABLE_NAME);
		mDatabase.deleteData(DatabaseContract.TableSubImages.TABLE_NAME);
	}

	public boolean isImageUrlExistsInDatabase(String localUrl) {
		// Quotes are doubled so the url stays a single SQL string literal
		String escapedUrl = String.valueOf(localUrl).replace("'", "''");
		// String.valueOf turns a null url into the text "null"; a path like /a/it's.jpg is matched
		// as local_url = '/a/it''s.jpg'.
		String selectionImages = DatabaseContract.TableImages.LOCAL_URL
				+ " = '" + escapedUrl + "'";
		String selectionSubImages = DatabaseContract.TableSubImages.LOCAL_URL
				+ " = '" + escapedUrl + "'";
		String selectionThumbSubImages = DatabaseContract.TableSubImages.LOCAL_THUMB_URL
				+ " = '" + escapedUrl + "'";

		// The || stops at the first table that has a match, so this runs between one and three
		// queries.
		return mDatabase.isTableContainData(
				DatabaseContract.TableImages.TABLE_NAME, selectionImages)
				|| mDatabase.isTableContainData(
						DatabaseContract.TableSubImages.TABLE_NAME,
						selectionSubImages)
				|| mDatabase.isTableContainData(
						DatabaseContract.TableSubImages.TABLE_NAME,
						selectionThumbSubImages);
	}

	/**
	 * Deletes the image row, then its sub-images by parent_id, as two separate statements.
	 */
	public void deleteImageFromDatabase(Image image) {
		String whereClause = DatabaseContract.TableImages._ID + " = "
				+ image.getId();

		mDatabase.deleteData(DatabaseContract.TableImages.TABLE_NAME,
				whereClause);

		whereClause = DatabaseContract.TableSubImages.PARENT_ID + " = "
				+ image.getId();

		mDatabase.deleteData(DatabaseContract.TableSubImages.TABLE_NAME,
				whereClause);
	}

	/**
	 * Each call inserts a new row instead of updating one, so the table gets one row per call,
	 * each with is_tutorial 1.
	 */
	public void updateTutorialTable() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(DatabaseContract.TableConfig.IS_TUTORIAL, 1);

		mDatabase.insertData(DatabaseContract.TableConfig.TABLE_NAME,
				contentValues);
	}

	/**
	 * When the table is empty, consume never runs and the Config keeps its initial value;
	 * otherwise the last row read wins.
	 */
	public Config getTutorialData() {
		final Config config = new Config();
		mDatabase.getData(DatabaseContract.TableConfig.TABLE_NAME,
				new Consumer() {

					@Override
					public void consume(Cursor cursor) {
						int isTutorial = cursor.getInt(cursor
								.getColumnIndex(DatabaseContract.TableConfig.IS_TUTORIAL));
						config.setIsTutorial(isTutorial);
					}
				});
		return config;
	}
	
	public RateAndReview getRateReviewData() {
		final RateAndReview rateAndReview = new RateAndReview();
		mDatabase.getData(DatabaseContract.TableRateReview.TABLE_NAME,
				new Consumer() {

					@Override
					public void consume(Cursor cursor) {
						int reviewed = cursor.getInt(cursor
								.getColumnIndex(DatabaseContract.TableRateReview.REVIEWED));
						String dialogDate = cursor.getString(cursor.getColumnIndex(DatabaseContract.TableRateReview.DAILOG_DATE));
						rateAndReview.setDialogDate(dialogDate);
						rateAndReview.setReviewed(reviewed);
						// The review status depends only on whether dailog_date is set; the
						// reviewed flag does not affect it.
						if(dialogDate != null) {
							rateAndReview.setReviewStatus(true);
						} else {
							rateAndReview.setReviewStatus(false);
						}
					}
				});
		return rateAndReview;
	}
	
	/**
	 * A null where updates every row, but on an empty table nothing changes, so
	 * insertRateAndReviewedDate has to create the row first.
	 */
	public void updateRateAndReviewedDate(String date, int status){
		ContentValues contentValue = new ContentValues();
		contentValue.put(DatabaseContract.TableRateReview.DAILOG_DATE, date);
		contentValue.put(DatabaseContract.TableRateReview.REVIEWED, status);
		mDatabase.updateData(DatabaseContract.TableRateReview.TABLE_NAME,
				contentValue, null);
	}
	
	public void insertRateAndReviewedDate(String date, int status){
		ContentValues contentValue = new ContentValues();
		contentValue.put(DatabaseContract.TableRateReview.DAILOG_DATE, date);
		contentValue.put(DatabaseContract.TableRateReview.REVIEWED, status);
		// Deleting every row before inserting keeps the table at one row, which getRateReviewData
		// then reads.
		mDatabase.deleteData(DatabaseContract.TableRateReview.TABLE_NAME);
		mDatabase.insertData(DatabaseContract.TableRateReview.TABLE_NAME,
				contentValue);
	}
	
}
