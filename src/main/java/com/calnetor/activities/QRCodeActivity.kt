/*
 * Two tabs share one screen. The first renders the signed-in user's code through drawQr whenever a
 * style field changes, keeping the result in qrBitmap for sharing and saving. The second runs a
 * continuous camera decoder, or decodes a picked image off the main thread, and passes the text to
 * handleScannedText. openScannedId resolves the id through Firestore, trying users before the
 * groups' inviteCode field, then leaves for a profile or group chat. isHandlingResult lets only
 * one lookup run until onScanFailed clears it, and the camera follows the selected tab and the
 * activity lifecycle.
 */
package com.calnetor.activities

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.databinding.ActivityQrcodeBinding
import com.calnetor.models.Group
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FieldValue
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.MultiFormatWriter
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.journeyapps.barcodescanner.BarcodeCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.util.EnumMap

/**
 * My code: the signed-in user's QR code ("smartchat:<uid>", as the profile screen shares it) in
 * the styles the screen offers, shared or saved to the gallery. Scan: the camera or an image from
 * the gallery; a user code opens that user's profile, and an invite code (calnetor://invite/<id>)
 * opens the user or the group it names. An id passed in EXTRA_SCANNED_USER_ID is handled the same
 * way at once.
 */
class QRCodeActivity : BaseActivity() {

    companion object {
        /**
         * Public so another screen can start this one with an id to resolve on open.
         */
        const val EXTRA_SCANNED_USER_ID = "scanned_user_id"
        /**
         * drawQr encodes this prefix plus the uid, and handleScannedText strips it again.
         */
        private const val USER_CODE_PREFIX = "smartchat:"
        private const val INVITE_PREFIX = "calnetor://invite/"
        /**
         * Request code that onRequestPermissionsResult matches to recognise the camera request.
         */
        private const val CAMERA_PERMISSION = 300
        /**
         * Index of the scan tab; index 0 is the user's own code.
         */
        private const val TAB_SCAN = 1
    }

    private enum class ModuleShape { SQUARE, DOTS, DIAMOND }
    private enum class LogoStyle { NONE, APP, PROFILE }

    private lateinit var binding: ActivityQrcodeBinding
    private var currentUser: User? = null
    /**
     * Last rendered code. It is null before the first render and after a failed one, and share and
     * save return early while it is null.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * Circle-cropped 160 px profile photo, used only by the PROFILE logo style. It stays null
     * until loaded and when loading fails, and the logo is then left out.
     */
    private var profileBitmap: Bitmap? = null

    /**
     * Style fields read by drawQr on every render; the defaults match the buttons checked in
     * setupStyleControls.
     */
    private var moduleShape = ModuleShape.SQUARE
    private var roundedCorners = true
    private var qrColor = Color.BLACK
    private var gradient = false
    private var softBackground = false
    private var logoStyle = LogoStyle.APP

    /**
     * Keeps startScanning from registering the callback and resuming the camera twice, and
     * stopScanning from pausing twice.
     */
    private var isScanning = false
    // Image decoding and logo loading run here; cancelled with the screen.
    private val scope = MainScope()
    /**
     * Set once an id is accepted and cleared only by onScanFailed. The continuous decoder keeps
     * reporting the same code while a lookup runs, and this flag drops those repeats.
     */
    private var isHandlingResult = false
    /**
     * After a denial, onResume stops asking again each time, unless the permission has been
     * granted since, for example from system settings.
     */
    private var cameraPermissionDenied = false

    /**
     * GetContent gives a null uri when the user leaves the picker without choosing.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) decodeImage(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityQrcodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "QR code"

        // An invite link tapped in a chat carries the id; it is resolved without showing the tabs.
        val scannedId = intent.getStringExtra(EXTRA_SCANNED_USER_ID)
        if (!scannedId.isNullOrEmpty()) {
            openScannedId(scannedId)
        }

        // setupTabs may already start the camera through showTab. loadMyCode renders the code
        // right away because only the uid is needed.
        setupTabs()
        setupStyleControls()
        setupScanner()
        loadMyCode()

        binding.btnShareQr.setOnClickListener { shareQr() }
        binding.btnDownloadQr.setOnClickListener { saveQrToGallery() }
    }

    private fun setupTabs() {
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("My code"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Scan code"))
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) = showTab(tab?.position ?: 0)
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // An openTab extra of scan opens the scan tab; any other value, or none, opens the user's
        // code.
        val startTab = if (intent.getStringExtra("openTab") == "scan") TAB_SCAN else 0
        binding.tabLayout.getTabAt(startTab)?.select()
        // For tab 0, which addTab already selected, select() reports no new selection, so showTab
        // is called directly to set the layouts and the camera either way.
        showTab(startTab)
    }

    private fun showTab(position: Int) {
        val scan = position == TAB_SCAN
        binding.layoutMyCode.visibility = if (scan) View.GONE else View.VISIBLE
        binding.layoutScanCode.visibility = if (scan) View.VISIBLE else View.GONE
        // Leaving the scan tab pauses the camera.
        if (scan) startScanning() else stopScanning()
    }

    // ---- My code ----

    private fun loadMyCode() {
        // With no signed-in user, nothing is loaded and no code is drawn.
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        FirebaseUtils.getFirestore().collection("users").document(userId).get()
            .addOnSuccessListener { doc ->
                val user = doc.toObject(User::class.java) ?: return@addOnSuccessListener
                currentUser = user
                binding.tvQrName.text = user.displayName
                binding.tvQrPhone.text = user.phoneNumber
                // The callback can arrive after the screen is gone, and Glide refuses loads into a
                // destroyed activity.
                if (!isDestroyed && !isFinishing) {
                    Glide.with(this).load(user.profileImageUrl).placeholder(R.drawable.ic_person)
                        .into(binding.ivQrProfile)
                }
                loadProfileBitmap(user.profileImageUrl)
            }
        // Runs before the user document arrives; the name, phone and photo fill in later.
        renderQr()
    }

    private fun loadProfileBitmap(url: String) {
        if (url.isEmpty()) return
        scope.launch {
            // submit().get() blocks until the image is ready, hence the IO dispatcher; any failure
            // gives null.
            profileBitmap = withContext(Dispatchers.IO) {
                try {
                    Glide.with(this@QRCodeActivity).asBitmap().load(url).circleCrop().submit(160, 160).get()
                } catch (e: Exception) {
                    null
                }
            }
            // Only the PROFILE style shows this bitmap, so other styles are not redrawn; they pick
            // it up when the logo toggle switches to PROFILE.
            if (logoStyle == LogoStyle.PROFILE) renderQr()
        }
    }

    private fun setupStyleControls() {
        // These checks run before any listener is added, so they trigger no renders.
        binding.toggleShape.check(R.id.btnSquare)
        binding.toggleCorners.check(R.id.btnCornerRounded)
        binding.toggleEffect.check(R.id.btnEffectSolid)
        binding.toggleBg.check(R.id.btnBgWhite)
        binding.toggleLogo.check(R.id.btnLogoApp)

        // A toggle group reports the button that lost its check as well as the one that gained it.
        // Only the newly checked button changes the style, so each switch renders once.
        binding.toggleShape.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            moduleShape = when (checkedId) {
                R.id.btnDots -> ModuleShape.DOTS
                R.id.btnDiamond -> ModuleShape.DIAMOND
                else -> ModuleShape.SQUARE
            }
            renderQr()
        }
        binding.toggleCorners.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            roundedCorners = checkedId == R.id.btnCornerRounded
            renderQr()
        }
        binding.toggleEffect.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            gradient = checkedId == R.id.btnEffectGradient
            renderQr()
        }
        binding.toggleBg.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            softBackground = checkedId == R.id.btnBgSoft
            renderQr()
        }
        binding.toggleLogo.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            logoStyle = when (checkedId) {
                R.id.btnLogoNone -> LogoStyle.NONE
                R.id.btnLogoProfile -> LogoStyle.PROFILE
                else -> LogoStyle.APP
            }
            renderQr()
        }

        val colors = mapOf(
            binding.colorBlack to Color.BLACK,
            binding.colorBlue to Color.parseColor("#1E88E5"),
            binding.colorPrimary to ContextCompat.getColor(this, R.color.primary),
            binding.colorPurple to Color.parseColor("#8E24AA"),
            binding.colorRed to Color.parseColor("#E53935")
        )
        // A swatch sets the solid colour, which is also the gradient's starting colour.
        colors.forEach { (view, color) ->
            view.setOnClickListener {
                qrColor = color
                renderQr()
            }
        }
    }

    private fun renderQr() {
        // With no signed-in user, nothing is drawn and qrBitmap keeps its previous value.
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        val bitmap = try {
            drawQr(USER_CODE_PREFIX + userId)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Stored even when null, so share and save stop using an image that no longer matches the
        // chosen style.
        qrBitmap = bitmap
        if (bitmap != null) {
            binding.ivGeneratedQr.setImageBitmap(bitmap)
        } else {
            Toast.makeText(this, "Failed to generate QR code", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Draws the code module by module on a 12 px grid. The three finder squares are drawn whole,
     * square or rounded; the other dark modules take the chosen shape.
     */
    private fun drawQr(content: String): Bitmap {
        val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        hints[EncodeHintType.MARGIN] = 2 // must match margin below
        // High correction leaves room for the logo in the middle.
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        // Asking for size 0 gives one matrix cell per module.
        val matrix = MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, hints)
        // With a margin of 2 cells on each side, a 33-module code gives a 37-cell matrix and a 444
        // px square bitmap.
        val cell = 12
        val size = matrix.width * cell
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(if (softBackground) Color.parseColor("#F1F4F9") else Color.WHITE)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = qrColor
            style = Paint.Style.FILL
            if (gradient) {
                // Runs diagonally from qrColor at the top left to the second colour at the bottom
                // right; CLAMP holds the end colours beyond that line.
                shader = LinearGradient(0f, 0f, size.toFloat(), size.toFloat(), qrColor,
                    Color.parseColor("#00BCD4"), Shader.TileMode.CLAMP)
            }
        }

        // Quiet-zone width in cells. The finder positions assume the code starts this far in, so
        // it must equal the MARGIN hint.
        val margin = 2
        val modules = matrix.width - 2 * margin
        // Top-left corners of the three 7 by 7 finder boxes: top left, top right and bottom left.
        // With a 37-cell matrix, modules is 33 and the boxes start at (2,2), (28,2) and (2,28).
        val finders = listOf(margin to margin, margin + modules - 7 to margin, margin to margin + modules - 7)
        fun inFinder(x: Int, y: Int) = finders.any { (fx, fy) -> x in fx until fx + 7 && y in fy until fy + 7 }

        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                // Light cells are skipped, and so are finder cells, which drawFinder paints whole
                // afterwards so the chosen shape does not break them up.
                if (!matrix[x, y] || inFinder(x, y)) continue
                val left = (x * cell).toFloat()
                val top = (y * cell).toFloat()
                when (moduleShape) {
                    ModuleShape.SQUARE -> canvas.drawRect(left, top, left + cell, top + cell, paint)
                    // The radius is 90% of half a cell, 5.4 px for a 12 px cell, which leaves a
                    // small gap between neighbouring dots.
                    ModuleShape.DOTS -> canvas.drawCircle(left + cell / 2f, top + cell / 2f, cell / 2f * 0.9f, paint)
                    ModuleShape.DIAMOND -> {
                        val path = Path().apply {
                            moveTo(left + cell / 2f, top)
                            lineTo(left + cell, top + cell / 2f)
                            lineTo(left + cell / 2f, top + cell)
                            lineTo(left, top + cell / 2f)
                            close()
                        }
                        canvas.drawPath(path, paint)
                    }
                }
            }
        }

        // Same fill as the canvas, used to cut the light ring inside each finder.
        val background = Paint().apply { color = if (softBackground) Color.parseColor("#F1F4F9") else Color.WHITE }
        finders.forEach { (fx, fy) -> drawFinder(canvas, matrix, fx, fy, cell, paint, background) }

        // Drawn last so the logo covers the modules under it; the level H correction is what lets
        // such a code still decode.
        drawLogo(canvas, size)
        return bitmap
    }

    /**
     * Layers a solid 7-cell square, a 5-cell square in the background colour and a solid 3-cell
     * square, giving the dark ring, light ring and dark centre of a finder. With rounded corners
     * and 12 px cells, the radii are 24, 14.4 and 12 px.
     */
    private fun drawFinder(canvas: Canvas, matrix: BitMatrix, fx: Int, fy: Int, cell: Int, paint: Paint, background: Paint) {
        val outer = RectF((fx * cell).toFloat(), (fy * cell).toFloat(), ((fx + 7) * cell).toFloat(), ((fy + 7) * cell).toFloat())
        val ring = RectF(outer.left + cell, outer.top + cell, outer.right - cell, outer.bottom - cell)
        val inner = RectF(outer.left + 2 * cell, outer.top + 2 * cell, outer.right - 2 * cell, outer.bottom - 2 * cell)
        val radius = if (roundedCorners) cell * 2f else 0f
        canvas.drawRoundRect(outer, radius, radius, paint)
        canvas.drawRoundRect(ring, radius * 0.6f, radius * 0.6f, background)
        canvas.drawRoundRect(inner, radius * 0.5f, radius * 0.5f, paint)
    }

    private fun drawLogo(canvas: Canvas, size: Int) {
        // One fifth of the side by integer division, for example 88 px on a 444 px bitmap.
        val logoSize = size / 5
        val logo: Bitmap? = when (logoStyle) {
            LogoStyle.NONE -> null
            LogoStyle.PROFILE -> profileBitmap
            // The launcher drawable is rasterised at logo size on each render.
            LogoStyle.APP -> ContextCompat.getDrawable(this, R.mipmap.ic_launcher)?.let { drawable ->
                Bitmap.createBitmap(logoSize, logoSize, Bitmap.Config.ARGB_8888).also {
                    drawable.setBounds(0, 0, logoSize, logoSize)
                    drawable.draw(Canvas(it))
                }
            }
        }
        if (logo == null) return
        // Serves as both left and top, since the bitmap is square.
        val left = (size - logoSize) / 2f
        val pad = 6f
        val bg = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        // A white plate 6 px wider than the logo on every side keeps modules from touching it.
        canvas.drawRoundRect(left - pad, left - pad, left + logoSize + pad, left + logoSize + pad, 12f, 12f, bg)
        canvas.drawBitmap(Bitmap.createScaledBitmap(logo, logoSize, logoSize, true), left, left, null)
    }

    private fun shareQr() {
        val bitmap = qrBitmap ?: return
        try {
            // The file must lie under a root that the FileProvider for this authority declares, or
            // getUriForFile throws and the catch below shows an error.
            val dir = File(cacheDir, "images").apply { mkdirs() }
            val file = File(dir, "my_qr_${System.currentTimeMillis()}.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val uri = FileProvider.getUriForFile(this, "${packageName}.provider", file)
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_TEXT, "Scan my code to chat with me on CalneTor!")
                // Lets the receiving app read the content uri without a storage permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(shareIntent, "Share QR code"))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Error sharing: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveQrToGallery() {
        val bitmap = qrBitmap ?: return
        val name = "CalneTor_QR_${System.currentTimeMillis()}.png"
        try {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                // RELATIVE_PATH exists only from Android 10, so earlier versions get no subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/CalneTor")
                }
            }
            // A null insert or a null output stream is turned into an exception so the failure
            // toast is shown.
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IllegalStateException("No gallery entry")
            contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                ?: throw IllegalStateException("Cannot write gallery entry")
            Toast.makeText(this, "QR code saved to gallery", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Failed to save QR code", Toast.LENGTH_SHORT).show()
        }
    }

    // ---- Scan ----

    private fun setupScanner() {
        binding.barcodeScanner.setStatusText("Point the camera at a CalneTor QR code")
        binding.fabGallery.setOnClickListener { pickImage.launch("image/*") }
    }

    private fun startScanning() {
        if (isScanning) return
        // Without the camera permission, this only asks and returns. onRequestPermissionsResult
        // starts scanning once permission is granted and the scan tab is still selected.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION)
            return
        }
        isScanning = true
        // decodeContinuous calls back for every frame in which it finds a code, so one code
        // arrives many times and openScannedId must filter the repeats.
        binding.barcodeScanner.decodeContinuous(BarcodeCallback { result ->
            val text = result?.text ?: return@BarcodeCallback
            handleScannedText(text)
        })
        // resume opens the camera preview, and the pause in stopScanning releases it.
        binding.barcodeScanner.resume()
    }

    private fun stopScanning() {
        if (!isScanning) return
        isScanning = false
        binding.barcodeScanner.pause()
    }

    private fun decodeImage(uri: Uri) {
        scope.launch {
            val text = withContext(Dispatchers.IO) {
                try {
                    // A stream that will not open, or an image BitmapFactory cannot decode, ends
                    // as null, which gives the no-code toast.
                    val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                        ?: return@withContext null
                    // One int per pixel, the ARGB form that RGBLuminanceSource converts to grey
                    // levels.
                    val pixels = IntArray(bitmap.width * bitmap.height)
                    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                    val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
                    val hints = mapOf(
                        DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
                        DecodeHintType.TRY_HARDER to true
                    )
                    // TRY_HARDER spends more time searching, and only QR codes are looked for.
                    // When none is found, decode throws and the catch returns null.
                    MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), hints).text
                } catch (e: Exception) {
                    null
                }
            }
            // Runs on the main thread again after withContext, so toasts and navigation work here.
            if (text == null) {
                Toast.makeText(this@QRCodeActivity, "No QR code found in this image", Toast.LENGTH_SHORT).show()
            } else {
                handleScannedText(text)
            }
        }
    }

    private fun handleScannedText(text: String) {
        // smartchat:abc gives abc, the invite prefix plus 1A2B3C4D gives 1A2B3C4D, and any other
        // text gives null. After trim, a prefix with nothing after it is rejected below like
        // foreign text.
        val id = when {
            text.startsWith(USER_CODE_PREFIX) -> text.removePrefix(USER_CODE_PREFIX)
            text.startsWith(INVITE_PREFIX) -> text.removePrefix(INVITE_PREFIX)
            else -> null
        }?.trim()
        if (id.isNullOrEmpty()) {
            Toast.makeText(this, "This is not a CalneTor QR code", Toast.LENGTH_SHORT).show()
            return
        }
        openScannedId(id)
    }

    /**
     * A user id opens that profile. Otherwise the id is taken as a group invite code: a member
     * opens the group, anyone else joins it first while the link is enabled.
     */
    private fun openScannedId(id: String) {
        // Drops repeat deliveries while a lookup is running.
        if (isHandlingResult) return
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        // The user's own code is rejected before the flag is set, so scanning carries on.
        if (id == currentUserId) {
            Toast.makeText(this, "This is your own code", Toast.LENGTH_SHORT).show()
            return
        }
        isHandlingResult = true
        stopScanning()
        // A slash would make document(id) address a nested path instead of one user, so such an id
        // goes straight to the invite-code query.
        if (id.contains('/')) {
            openGroupByInviteCode(id, currentUserId)
            return
        }
        FirebaseUtils.getFirestore().collection("users").document(id).get()
            .addOnSuccessListener { doc ->
                if (doc.exists()) {
                    val intent = Intent(this, ViewUserProfileActivity::class.java)
                    intent.putExtra("userId", id)
                    startActivity(intent)
                    finish()
                } else {
                    // No user has this id, so it is tried as an invite code, which is also how
                    // codes taken from the invite prefix are resolved.
                    openGroupByInviteCode(id, currentUserId)
                }
            }
            .addOnFailureListener { onScanFailed("Could not look up this code") }
    }

    private fun openGroupByInviteCode(code: String, currentUserId: String) {
        // Only the first matching group is used; no match gives a null group.
        FirebaseUtils.getFirestore().collection("groups").whereEqualTo("inviteCode", code).get()
            .addOnSuccessListener { docs ->
                val group = docs.documents.firstOrNull()?.toObject(Group::class.java)
                when {
                    group == null -> onScanFailed("No user or group found for this code")
                    // Members open the chat even when the link has been disabled.
                    group.isMember(currentUserId) -> openGroup(group)
                    // A disabled link stops non-members. Otherwise arrayUnion adds the uid to
                    // members and leaves the array as it is if the uid is already present.
                    !group.inviteLinkEnabled -> onScanFailed("This invite link is no longer active")
                    else -> FirebaseUtils.getFirestore().collection("groups").document(group.groupId)
                        .update("members", FieldValue.arrayUnion(currentUserId))
                        .addOnSuccessListener {
                            Toast.makeText(this, "Joined ${group.groupName}", Toast.LENGTH_SHORT).show()
                            openGroup(group)
                        }
                        .addOnFailureListener { onScanFailed("Failed to join the group") }
                }
            }
            .addOnFailureListener { onScanFailed("Could not look up this code") }
    }

    /**
     * finish() removes the scanner, so Back from the chat does not return to it.
     */
    private fun openGroup(group: Group) {
        val intent = Intent(this, GroupChatActivity::class.java)
        intent.putExtra("groupId", group.groupId)
        intent.putExtra("groupName", group.groupName)
        startActivity(intent)
        finish()
    }

    /**
     * The only place isHandlingResult is cleared; the camera restarts only if the scan tab is
     * still selected.
     */
    private fun onScanFailed(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        isHandlingResult = false
        if (binding.tabLayout.selectedTabPosition == TAB_SCAN) startScanning()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION) {
            // An empty result, as from an interrupted request, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (binding.tabLayout.selectedTabPosition == TAB_SCAN) startScanning()
            } else {
                cameraPermissionDenied = true
                Toast.makeText(this, "Camera permission is needed to scan; you can pick an image instead", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes the camera on return only on the scan tab, with no lookup running, and when
        // permission was never refused or has been granted since.
        if (binding.tabLayout.selectedTabPosition == TAB_SCAN && !isHandlingResult &&
            (!cameraPermissionDenied ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        ) startScanning()
    }

    override fun onPause() {
        super.onPause()
        // The camera is released whenever the screen leaves the foreground.
        stopScanning()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels image decoding and logo loading, whose results would otherwise reach a destroyed
        // activity.
        scope.cancel()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
