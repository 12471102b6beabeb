/*
 * Keeps the app's local SQLite store on top of SQLiteOpenHelper. onCreate defines every table with
 * create-if-not-exists statements, and onOpen runs it again on every open, so any missing table is
 * recreated. Moving from an older version to version 3 adds the signature tables and a Signature
 * column to both patient tables. GetCode and GetVal run raw SQL and return the first column of the
 * last row. The Reset methods clear groups of tables and then close the helper's database.
 * ExportDb copies the database file into the app's files directory.
 */
package com.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

/**
 * SQLiteOpenHelper subclass whose constructor only records the name and version. The file is
 * opened lazily on the first getReadableDatabase or getWritableDatabase call, which runs onCreate
 * or onUpgrade first and then onOpen.
 */
public class Database_Helper extends SQLiteOpenHelper 
{

    public static final String Database_Name = "LabCIFF.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion on the next open; onUpgrade only acts when oldVersion is below 3.
     */
    public static final int Database_Version = 3;
    public Database_Helper dbHelper;
    public SQLiteDatabase sqliteDB;
    /**
     * Kept for onUpgrade, which shows its Toast messages with this context, and for ExportDb,
     * which takes the backup directory from it.
     */
    public Context context;
    
    /**
     * Only onUpgrade uses these, to add Signature to patient tables made before version 3;
     * onCreate already includes that column for fresh databases.
     */
    public static final String Tbl_LabPatients_Alter="ALTER TABLE LabPatients ADD COLUMN Signature TEXT;";
    public static final String Tbl_LabPatients_AlterWO="ALTER TABLE LabPatientsWo ADD COLUMN Signature TEXT;";
  
    /**
     * Shared by onCreate and onUpgrade so both paths build the same table, and the if-not-exists
     * clause lets either run when the table already exists.
     */
    public final String TblPatientSignature="create table if not exists PatientSignaturePicture(PatientSignatureID INTEGER," +
			"PatientID INTEGER,SignaturePicture TEXT," +
			"Uploaded TEXT,CustomerVisitName TEXT,ControlNumber INTEGER,Addedby TEXT)";
	public final String TblPatientSignatureWO="create table if not exists PatientSignaturePictureWO(PatientSignatureID INTEGER," +
			"PatientID INTEGER,SignaturePicture TEXT," +
			"Uploaded TEXT,CustomerVisitName TEXT,ControlNumber INTEGER,Addedby TEXT)";
    
    public Database_Helper(Context context)
    {
        super(context, Database_Name, null, Database_Version);
        this.context = context;
    }
    
    // Executes each ';'-terminated statement read from the script
    private void executeSQLScript(SQLiteDatabase database, BufferedReader reader) throws IOException 
    {
        String line;
        StringBuilder statement = new StringBuilder();
        while ((line = reader.readLine()) != null) 
        {
            statement.append(line);
            statement.append("\n");
            if (line.endsWith(";")) 
            {
                database.execSQL(statement.toString());
                statement = new StringBuilder();
            }
        }
    }

    /**
     * Opens the named asset and passes it line by line to executeSQLScript. An empty name returns
     * at once, and an IOException is logged rather than thrown, so statements already executed
     * stay applied. The reader is closed in finally whether the script succeeded or not.
     */
    private void readAndExecuteSQLScript(SQLiteDatabase database,Context ctx, String fileName)
    {
        if (TextUtils.isEmpty(fileName)) 
        {
            Log.d("", "SQL script file name is empty");
            return;
        }

        Log.d("", "Script found. Executing...");
        AssetManager assetManager = ctx.getAssets();
        BufferedReader reader = null;

        try 
        {
            InputStream is = assetManager.open(fileName);
            InputStreamReader isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            executeSQLScript(database, reader);
        } 
        catch(IOException e)
        {
            Log.e("", "IOException:", e);
        } 
        finally 
        {
            if(reader != null)
            {
                try 
                {
                    reader.close();
                } 
                catch(IOException e) 
                {
                    Log.e("", "IOException:", e);
                }

            }
        }
    }
    
    /**
     * Copies the whole file, from byte 0 to source.size(), from a fixed path under the system data
     * directory to a file of the same name in the app's files directory, overwriting any earlier
     * copy. Failures are only printed.
     */
    public void ExportDb()
    {
        File backupDir = context.getFilesDir();
        File data = Environment.getDataDirectory();
        FileChannel source=null;
        FileChannel destination=null;
        String currentDBPath = "/data/com.mi.laboratorio/databases/LabCIFF.db";
        String backupDBPath = "LabCIFF.db";
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(backupDir, backupDBPath);
        try 
        {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
           
        } 
        catch(IOException e) 
        {
            e.printStackTrace();
            
        }
        
    }

    /**
     * Walks every row and overwrites code each time, so the result is column 0 of the last row. No
     * rows gives 0, and a getInt failure closes the cursor and also gives 0.
     */
    public int GetCode(String query)
    {
    	int code = 0;
   		Cursor cursor = this.getReadableDatabase().rawQuery(query,null);
   		if(cursor.getCount()>0)
        {
    		if(cursor.moveToFirst())
    		{
    			do
    			{
    				try
    				{
    					// getInt converts the column as SQLite does, so a text value such as "12"
    					// gives 12.
    					code = cursor.getInt(0);
    				}
    				catch(Exception e)
    				{
    					cursor.close();
    					return 0;
    				}
    			}while (cursor.moveToNext());
    		}
        }
    	else
    		code=0;
    	
    	cursor.close();
    	return code;
    }
    
    /**
     * Same walk as GetCode, for text: the result is column 0 of the last row, or "" when there are
     * no rows.
     */
    public String GetVal(String query)
    {
    	String value = "";
   		Cursor cursor = this.getReadableDatabase().rawQuery(query,null);
   		if(cursor.getCount()>0)
        {
    		if(cursor.moveToFirst())
    		{
    			do
    			{
    				try
    				{
    					// A NULL column makes getString return null, so toString throws, and the
    					// catch turns that into "".
    					value = cursor.getString(0).toString();
    				}
    				catch(Exception e)
    				{
    					cursor.close();
    					return "";
    				}
    			}while (cursor.moveToNext());
    		}
        }
    	else
    		value="";
    	
    	cursor.close();
    	return value;
    }
    
    @SuppressLint("NewApi")
    public void ResetAllTable()
    {
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.delete("LabCustomerVisits", null, null);
    	db.delete("LabCustomerVisitsToService", null, null);
    	db.delete("LabCustomerServicesToCSSteps", null, null);
    
    	db.delete("LabPatients", null, null);
    	db.delete("LabCustomerVisitSteps", null, null);
    	
    	db.delete("PatientPhoto", null, null);
    	db.delete("PatientDocumentIDPicture", null, null);
    	db.delete("PatientSignaturePicture", null, null);
    	
    	db.delete("PatientPayments", null, null);
    	
    	db.delete("LabCustomerMobileProducts", null, null);
    	db.delete("LabCustomerMobileProductsPayment", null, null);
    	
    	// Closes the helper's cached database, so the next getWritableDatabase opens it again and
    	// runs onOpen, and with it onCreate.
    	db.close();
    }
    
    @SuppressLint("NewApi")
    public void ResetDatabase()
    {
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.delete("LabCustomerVisits", null, null);
    	db.delete("LabCustomerVisitsToService", null, null);
    	db.delete("LabCustomerServicesToCSSteps", null, null);
    	db.close();
    }
    
    /**
     * Deletes only rows whose Uploaded text is exactly 'True', so rows not yet marked as uploaded
     * survive. The same filter is applied to each patient, media, payment and product table.
     */
    public void ResetDatabaseWithTrueValue()
    {
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	db.delete("PatientPhoto", "Uploaded='True'", null);
    	db.delete("PatientDocumentIDPicture", "Uploaded='True'", null);
    	db.delete("PatientSignaturePicture", "Uploaded='True'", null);
    	db.delete("PatientPayments", "Uploaded='True'", null);
    	db.delete("LabCustomerVisitSteps", "Uploaded='True'", null);
    	db.delete("LabPatients", "Uploaded='True'", null);
    	db.delete("LabCustomerMobileProducts", "Uploaded='True'", null);
    	db.delete("LabCustomerMobileProductsPayment", "Uploaded='True'", null);
    	
    	db.close();
    }
    
    @SuppressLint("NewApi")
    public void ResetWODatabase()
    {
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.delete("LabPatientsWo", null, null);
    	db.delete("LabCustomerVisitStepsWo", null, null);
    	db.delete("PatientPhotoWo", null, null);
    	db.delete("LabWOPatients", null, null);
    	db.delete("LabCustomerDefinition", null, null);
    	db.delete("PatientDocumentIDPictureWO", null, null);
    	db.delete("PatientSignaturePictureWO", null, null);
    	db.close();
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) 
    {
    	db.execSQL("create table if not exists LabCustomerVisits(ID INTEGER,LabCustomerVisitID INTEGER,CustomerVisit TEXT,CustomerVisitName TEXT,DownloadedDate Datetime,PortalID INTEGER,CustomerName TEXT,CustomerLocation TEXT)");
    	db.execSQL("create table if not exists LabCustomerVisitsToService(CustomerVisit TEXT,CustomerVisitName TEXT,ServiceName TEXT,ServiceID TEXT)");
		db.execSQL("create table if not exists LabCustomerServicesToCSSteps(LabCustomerServicesToCSStepID INTEGER,CustomerServiceName TEXT,Sequence INTEGER,CustomerServiceStep TEXT)");
		db.execSQL("create table if not exists LabPatients(CustomerVisitName TEXT,CustomerName TEXT,CustomerLocation TEXT,PortalID INTEGER,PatientID INTEGER,ControlNumber INTEGER,FirstName1 TEXT,FirstName2 TEXT,LastName1 TEXT,LastName2 TEXT,SEX TEXT,ZONE TEXT,HomePhone TEXT,CellPhone TEXT,email1 TEXT,DOB TEXT,PatientCompanyID TEXT,PatientNationalID TEXT,CompanyLocation TEXT,ServiceName TEXT,PatientServiced TEXT,MarriedLastName TEXT,PatientPhoto TEXT,PatientAttechment TEXT,Signature TEXT,DownloadedDate Datetime,Uploaded TEXT,CustomerVisitStepsGenerated TEXT)");
		db.execSQL("create table if not exists LabCustomerVisitSteps(ID INTEGER,CustomerVisit TEXT,CustomerVisitName TEXT,PatientID INTEGER,ControlNumber INTEGER,ServiceName TEXT,Sequence TEXT,StepName TEXT,StepDescription TEXT,StepAction TEXT,StepType TEXT,StepTypeSpanish TEXT,BarcodeToScan TEXT,Status TEXT,Uploaded TEXT,UplaodedDate Datetime,UploadedBy Text,ServiceID TEXT)");
		db.execSQL("create table if not exists PatientPhoto(PatientPhotoID INTEGER,PatientID INTEGER,PatientPhoto TEXT,Uploaded TEXT,CustomerVisitName TEXT,ControlNumber INTEGER,Addedby TEXT)");
		db.execSQL("create table if not exists PatientDocumentIDPicture(PatientDocID INTEGER,PatientID INTEGER,DocumentoIDPicture TEXT,Uploaded TEXT,CustomerVisitName TEXT,ControlNumber INTEGER,Addedby TEXT)");
		db.execSQL(TblPatientSignature);
		db.execSQL("create table if not exists PatientPayments(ID INTEGER,PatientID INTEGER,Amount TEXT,PaymentType TEXT,Uploaded TEXT,CustomerVisitName TEXT,ControlNumber INTEGER,IsForAdditionalProduct TEXT,Addedby TEXT)");
		db.execSQL("create table if not exists UserTable(Userno Text)");
		db.execSQL("create table if not exists LabPatientsWo(CustomerVisitName TEXT,CustomerName TEXT,CustomerLocation TEXT,PortalID INTEGER,PatientID INTEGER,ControlNumber INTEGER,FirstName1 TEXT,FirstName2 TEXT,LastName1 TEXT,LastName2 TEXT,SEX TEXT,ZONE TEXT,HomePhone TEXT,CellPhone TEXT,email1 TEXT,DOB TEXT,PatientCompanyID TEXT,PatientNationalID TEXT,CompanyLocation TEXT,ServiceName TEXT,PatientServiced TEXT,MarriedLastName TEXT,PatientPhoto TEXT,PatientAttechment TEXT,Signature TEXT,DownloadedDate Datetime,Uploaded TEXT,CustomerVisitStepsGenerated TEXT)");
		db.execSQL("create table if not exists LabCustomerVisitStepsWo(ID INTEGER,CustomerVisit TEXT,CustomerVisitName TEXT,PatientID INTEGER,ControlNumber INTEGER,ServiceName TEXT,Sequence TEXT,StepName TEXT,StepDescription TEXT,StepAction TEXT,StepType TEXT,StepTypeSpanish TEXT,BarcodeToScan TEXT,Status TEXT,Uploaded TEXT,UplaodedDate Datetime,UploadedBy Text,ServiceID TEXT,StepFlag TEXT)");
		db.execSQL("create table if not exists PatientPhotoWO(PatientPhotoID INTEGER,PatientID INTEGER,PatientPhoto TEXT,Uploaded TEXT,CustomerVisitName TEXT,ControlNumber INTEGER,Addedby TEXT)");
	    db.execSQL("create table if not exists PatientDocumentIDPictureWO(PatientDocID INTEGER,PatientID INTEGER,DocumentoIDPicture TEXT,Uploaded TEXT,CustomerVisitName TEXT,ControlNumber INTEGER,Addedby TEXT)"); 
	    db.execSQL(TblPatientSignatureWO);
	    db.execSQL("create table if not exists LabWOPatients(CustomerVisitName TEXT,CustomerVisit TEXT,CustomerName TEXT,CustomerLocation TEXT,PatientID INTEGER,ControlNumber INTEGER,FirstName1 TEXT,FirstName2 TEXT,LastName1 TEXT,LastName2 TEXT,MarriedLastName TEXT,SEX TEXT,ZONE TEXT,HomePhone TEXT,CellPhone TEXT,email1 TEXT,DOB TEXT,PatientCompanyID TEXT,PatientNationalID TEXT,WO TEXT)");
	    db.execSQL("create table if not exists LabCustomerDefinition(ID TEXT,SiteID TEXT,CustomerName TEXT,CustomerType TEXT)");
	    db.execSQL("create table if not exists LabCustomerMobileProducts(ID INTEGER,LabCustomerVisitID INTEGER,Price TEXT,MobileAppGroup TEXT,Uploaded TEXT,ProductName TEXT,Addedby TEXT)");
	    db.execSQL("create table if not exists LabCustomerMobileProductsPayment(ID INTEGER,PatientID INTEGER,masterID INTEGER,LabCustomerVisitID INTEGER,Price TEXT,MobileAppGroup TEXT,Uploaded TEXT,ProductName TEXT,CustomerVisitName TEXT,ControlNumber INTEGER,Addedby TEXT)");
    }
    
    @Override
    public void onOpen(SQLiteDatabase db) 
    {
        // Runs before super.onOpen, so any table missing from an existing file is created before
        // callers get the database.
        onCreate(db);
        super.onOpen(db);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	 Log.e("", "Updating table from " + oldVersion + " to " + newVersion);
    	 if(oldVersion < 3)
    	 {
    		 db.execSQL(TblPatientSignature);
    		 db.execSQL(TblPatientSignatureWO);
    		 db.execSQL(Tbl_LabPatients_Alter);
    		 db.execSQL(Tbl_LabPatients_AlterWO);
    		 // Uses the stored context, so it runs on whatever thread first opens the database.
    		 Toast.makeText(context, "DB  update Successfully", Toast.LENGTH_LONG).show();
    	 }
    	 else
    		 Toast.makeText(context, "DB not update", Toast.LENGTH_LONG).show();
    }
    
    /**
     * The argument is ignored; this caches the helper's writable database in sqliteDB, which is
     * the same object the Reset methods close.
     */
    public void open(Object object) 
    {
        sqliteDB = this.getWritableDatabase();
    }

}
