/*
 * Backs up and restores the app's private data through documents the user picks with the system
 * file picker. For a backup, packZipFileForBackup zips the shared_prefs, databases and dbimg
 * folders next to filesDir into filesDir/backup.zip. The create handler then copies that archive
 * into the chosen document and deletes it. For a restore, restoreFromInputStream copies the chosen
 * document to a temporary zip, extracts it, replaces the local folders with the extracted ones and
 * removes the temporary files. After a successful restore the handler cancels alarms 2 through 8
 * and clears eight status flags in the dbNotificaciones preferences, with progress shown in a
 * single status text view.
 */
package net.quadero.dietadash

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile

/**
 * Both result launchers must be registered during onCreate, before the activity reaches STARTED,
 * or registerForActivityResult throws.
 */
class CopiaSeguridad : AppCompatActivity() {

    /**
     * These are assigned after the click listeners that use them are set up. That works because
     * the listeners read them only when tapped, which happens after onCreate returns.
     */
    private lateinit var resultLauncherCreateBackup: ActivityResultLauncher<Intent>
    private lateinit var resultLauncherRestoreBackup: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onBackPressedCallback is a property initialized when the activity is constructed, so it
        // is ready here even though it is declared further down. System back and the on-screen
        // arrow both end in finish().
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        val seguridad = this
        setContentView(R.layout.copiaseguridad_act)
        val btnCrear: TextView = findViewById(R.id.CopiaSeguridadBtnCrear)
        val btnRestaurar: TextView = findViewById(R.id.CopiaSeguridadBtnRestaurar)
        val btnBack: ImageView = findViewById(R.id.copiaSeguridad_btnBack)
        // The status area is made visible only after a picker returns RESULT_OK, so cancelling a
        // picker leaves the screen unchanged.
        val lnlEstado: LinearLayout = findViewById(R.id.CopiaSeguridadLnlEstado)
        val tvEstado: TextView = findViewById(R.id.CopiaSeguridadTvEstado)
        btnBack.setOnClickListener { backButton() }

        btnCrear.setOnClickListener {
            val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
            val date = Date()
            // The title is the two-digit day, month and four-digit year, an underscore, then the
            // string resource. The picker only suggests this name, and the user may change it.
            val nombreZip = dateFormat.format(date)+"_"+seguridad.resources.getString(R.string.copiaSeguridadNombreZip)
            val mimeTypes = arrayOf("application/zip")
            val intent =
                Intent(Intent.ACTION_CREATE_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("application/zip")
                    .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                    .putExtra(Intent.EXTRA_TITLE,nombreZip)

            resultLauncherCreateBackup.launch(intent)
        }

        btnRestaurar.setOnClickListener(){
            val mimeTypes = arrayOf("application/zip", "application/octet-stream","application/x-zip-compressed", "multipart/x-zip")
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "*/*"
                putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            resultLauncherRestoreBackup.launch(intent)
        }

        resultLauncherCreateBackup = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                lnlEstado.visibility = View.VISIBLE
                tvEstado.text = seguridad.resources.getString(R.string.copiaSeguridad_crearCopia_msg1)
                // lifecycleScope runs on the main dispatcher, so the status view is updated
                // directly. Only packing switches to Dispatchers.IO, and the job is cancelled if
                // the activity is destroyed.
                lifecycleScope.launch {
                    // The !! throws NullPointerException when the returned intent or its data URI
                    // is null.
                    result.data?.data!!.also { uri ->
                        contentResolver.openFileDescriptor(uri, "w")?.use {
                            FileOutputStream(it.fileDescriptor).use {contentStream ->
                                val fileToBeUploaded = packZipFileForBackup()
                                try {
                                    // inputStream() throws FileNotFoundException, which is an
                                    // IOException, when packing created no archive, so that case
                                    // goes to the catch.
                                    val inputStream = fileToBeUploaded.inputStream()
                                    inputStream.use { input ->
                                        input.copyTo(contentStream)
                                    }
                                } catch (e: IOException) {
                                    // Nothing was packed or the copy failed: the archive is
                                    // removed, so the failure message is shown below.
                                    fileToBeUploaded.delete()
                                } finally {
                                    // Removing the archive after the copy means the next backup
                                    // writes to a new file instead of opening and adding to this
                                    // one. A missing file here means packing produced nothing or
                                    // the copy failed.
                                    if(fileToBeUploaded.exists()){
                                        fileToBeUploaded.delete()
                                        tvEstado.text = seguridad.resources.getString(R.string.copiaSeguridad_crearCopia_msg2)
                                        tvEstado.setTextColor(ContextCompat.getColor(applicationContext,R.color.imc_verde))
                                    }else{
                                        tvEstado.text = seguridad.resources.getString(R.string.copiaSeguridad_crearCopia_msg3)
                                        tvEstado.setTextColor(ContextCompat.getColor(applicationContext,R.color.imc_rojo_fuerte))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        resultLauncherRestoreBackup = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                lnlEstado.visibility = View.VISIBLE
                tvEstado.text = seguridad.resources.getString(R.string.copiaSeguridad_restaurarCopia_msg1)
                lifecycleScope.launch {
                    // The !! throws NullPointerException when the picker result carries no URI.
                    val uri: Uri = result.data?.data!!
                    // This throws SecurityException if the requested read and write modes were not
                    // granted as persistable for this URI.
                    contentResolver.takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                    uri.also { returnUri ->
                        contentResolver.openFileDescriptor(returnUri, "r")?.use {
                            // restoreFromInputStream closes this stream itself through use, so the
                            // outer use closes it a second time.
                            FileInputStream(it.fileDescriptor).use { inputStream ->
                                // A file that is not a readable archive counts as a failed
                                // restore.
                                val restoreResult =
                                    try { restoreFromInputStream(inputStream) } catch (e: IOException) { false }
                                // On success, seven alarms are cancelled (request codes 2 through
                                // 8) and eight status flags are set to false.
                                if (restoreResult) {
                                    val dbNotificaciones =
                                        getSharedPreferences("dbNotificaciones", Context.MODE_PRIVATE)
                                    val dbNotificacionesEditar = dbNotificaciones.edit()
                                    cancelarNotificacion(2)
                                    cancelarNotificacion(3)
                                    cancelarNotificacion(4)
                                    cancelarNotificacion(5)
                                    cancelarNotificacion(6)
                                    cancelarNotificacion(7)
                                    cancelarNotificacion(8)
                                    dbNotificacionesEditar.putBoolean("recordDiasStatus",false)
                                    dbNotificacionesEditar.putBoolean("diarioComidasStatus",false)
                                    dbNotificacionesEditar.putBoolean("registroPesoStatus",false)
                                    dbNotificacionesEditar.putBoolean("desayunoStatus",false)
                                    dbNotificacionesEditar.putBoolean("mediaMananaStatus",false)
                                    dbNotificacionesEditar.putBoolean("comidaStatus",false)
                                    dbNotificacionesEditar.putBoolean("meriendaStatus",false)
                                    dbNotificacionesEditar.putBoolean("cenaStatus",false)
                                    // apply() writes to disk asynchronously, but readers of this
                                    // preferences instance see the new values at once.
                                    dbNotificacionesEditar.apply()

                                    tvEstado.text = seguridad.resources.getString(R.string.copiaSeguridad_restaurarCopia_msg2)
                                    tvEstado.setTextColor(ContextCompat.getColor(applicationContext,R.color.imc_verde))
                                } else {
                                    tvEstado.text = seguridad.resources.getString(R.string.copiaSeguridad_restaurarCopia_msg3)
                                    tvEstado.setTextColor(ContextCompat.getColor(applicationContext,R.color.imc_rojo_fuerte))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The callback is enabled from the start, so it intercepts every back press.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            backButton()
        }
    }

    /**
     * Runs on the IO dispatcher. zip4j's addFolder stores each folder under its own name as the
     * top-level entry, which is the layout restoreFromInputStream looks for. Folders that do not
     * exist are skipped, so an archive may hold one, two or all three of them. When filesDir has
     * no parent, nothing is added and the returned File may not exist.
     */
    suspend fun packZipFileForBackup(): File = withContext(Dispatchers.IO) {
        // The archive sits inside filesDir, not inside any of the three packed folders, so it
        // never packs itself.
        val internalFilePathWithFileName = "${this@CopiaSeguridad.filesDir.path}/backup.zip"
        val fileZip = File(internalFilePathWithFileName)

        val appDataDir = this@CopiaSeguridad.filesDir.parentFile

        if (appDataDir != null) {
            val sharedPrefsPath = appDataDir.absolutePath + "/shared_prefs"
            val databasesPath = appDataDir.absolutePath + "/databases"
            val dbimgPath = appDataDir.absolutePath + "/dbimg"

            val sharedPrefsDir = File(sharedPrefsPath)
            val databasesDir = File(databasesPath)
            val dbimgDir = File(dbimgPath)

            // zip4j creates the file on disk only when something is added to it, so if none of the
            // folders exists, fileZip stays absent.
            val zipFile = ZipFile(fileZip.absolutePath)

            if (sharedPrefsDir.exists()) {
                zipFile.addFolder(sharedPrefsDir)
            }

            if (databasesDir.exists()) {
                zipFile.addFolder(databasesDir)
            }

            if (dbimgDir.exists()) {
                zipFile.addFolder(dbimgDir)
            }
        }
        fileZip
    }

    /**
     * Runs on the IO dispatcher and returns true only when the archive's top level holds a
     * shared_prefs, databases or dbimg folder. zip4j signals an unreadable archive with
     * ZipException, an IOException, which the caller turns into false.
     */
    suspend fun restoreFromInputStream(contentStream: InputStream): Boolean = withContext(Dispatchers.IO) {
        val filesDir = this@CopiaSeguridad.filesDir
        // requireNotNull throws IllegalArgumentException when filesDir has no parent.
        val dataDir = requireNotNull(filesDir.parentFile)
        val restoreFile = File("${dataDir.absolutePath}/toBeRestored.zip")
        val restoreDir = File("${dataDir.absolutePath}/toBeRestoredDir")
        var folderFilesExtracted = false

        restoreDir.mkdir()

        // The document is copied to a local file first because zip4j opens archives by path.
        contentStream.use { input ->
            val outputStream = FileOutputStream(restoreFile)
            outputStream.use { fileOut ->
                input.copyTo(fileOut)
            }
        }

        val zipFile = ZipFile(restoreFile.absolutePath)
        zipFile.extractAll(restoreDir.absolutePath)
        // Existing data is deleted only when the archive holds at least one of the three folders.
        val carpetasDatos = listOf("shared_prefs", "databases", "dbimg")
        // Example: an archive holding databases/ and a loose file at its top level gives true. An
        // archive whose only top entry is one wrapping folder with the data inside gives false.
        val hayCarpetas = restoreDir.listFiles()?.any { it.isDirectory && it.name in carpetasDatos } == true

        // Every local folder is deleted once hayCarpetas is true, even one the archive lacks. So a
        // backup holding only databases also empties shared_prefs and dbimg.
        val sharedPrefsDir = File("${dataDir.absolutePath}/shared_prefs")
        if (hayCarpetas && sharedPrefsDir.exists()) {
            sharedPrefsDir.deleteRecursively()
        }

        val databasesDir = File("${dataDir.absolutePath}/databases")
        if (hayCarpetas && databasesDir.exists()) {
            databasesDir.deleteRecursively()
        }

        val dbImageDir = File("${dataDir.absolutePath}/dbimg")
        if (hayCarpetas && dbImageDir.exists()) {
            dbImageDir.deleteRecursively()
        }

        if (restoreDir.exists()) {
            val listFiles = restoreDir.listFiles()
            if (listFiles != null) {
                for (folder in listFiles) {
                    // Loose files and unexpected folders are not copied, and they are removed
                    // later along with restoreDir.
                    if (!folder.isDirectory || folder.name !in carpetasDatos) {
                        continue
                    }
                    val dataDirFile = File("${dataDir.absolutePath}/${folder.name}")
                    if (!dataDirFile.exists()) {
                        dataDirFile.mkdir()
                    }
                    // copyRecursively accepts a target directory that already exists. The files
                    // inside it are new because the old folder was deleted above.
                    folder.copyRecursively(target = dataDirFile)
                }
            }
            // This is false when the archive held none of the three expected folders. In that
            // case the old data was left in place.
            folderFilesExtracted = hayCarpetas
        }

        // The extraction folder and the copied archive are removed on both the success and the
        // nothing-restored paths.
        if (restoreDir.exists()) {
            restoreDir.deleteRecursively()
        }

        if (restoreFile.exists()) {
            restoreFile.delete()
        }

        folderFilesExtracted
    }

    private fun backButton() {
        finish()
    }

    /**
     * To cancel an alarm, AlarmManager needs a PendingIntent that matches the one used to set it.
     * Here that means the AlertReceiver class and request code idAlerta, since extras are ignored
     * when intents are matched. If no matching alarm is registered, FLAG_UPDATE_CURRENT just
     * creates a new PendingIntent and cancel has no effect.
     */
    fun cancelarNotificacion(idAlerta: Int) {
        val alarmManager = this.getSystemService(ALARM_SERVICE) as AlarmManager
        val intent = Intent(this, AlertReceiver::class.java)
        intent.putExtra("idNotificacion", idAlerta)
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            idAlerta,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        alarmManager.cancel(pendingIntent)
    }
}
