/*
 * Plays a live radio stream and shows a one-screen player with a contact form. The activity owns a
 * single MediaPlayer and hands the screen two callbacks, play and stop, which the screen's toggle
 * button calls. The screen keeps its own isPlaying flag and flips it right after each callback,
 * then passes it to an animated bar visualizer that draws a moving wave while playing and a faint
 * line otherwise. A dialog collects a name, phone and message, URL-encodes them into a send link
 * and opens it with an ACTION_VIEW intent.
 */
package com.cymelor.app

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.URLEncoder
import kotlin.math.PI
import kotlin.math.sin

// Dirección del stream en vivo de la estación
const val STREAM_URL = "https://radiolaonda.example/live"

class MainActivity : ComponentActivity() {
    /**
     * Non-null only between play and stop. Each play assigns a new instance, so calls must
     * alternate play, stop, play; the isPlaying toggle in RadioPlayerScreen keeps that order.
     */
    private var player: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The method references bind the callbacks to this activity, so the composable never
            // touches the MediaPlayer.
            RadioPlayerScreen(onPlayClick = ::play, onStopClick = ::stop)
        }
    }

    private fun play() {
        // prepareAsync returns at once and prepares the network stream in the background, so start
        // runs only from the prepared listener; starting before preparation ends would put the
        // player in an error state.
        player = MediaPlayer().apply {
            setDataSource(STREAM_URL)
            setOnPreparedListener { it.start() }
            prepareAsync()
        }
    }

    private fun stop() {
        // release() stops the stream, in any state of the player.
        player?.release()
        // A released MediaPlayer cannot be reused. Clearing the field makes a second stop a no-op
        // through the safe call and makes play build a fresh player.
        player = null
    }
}

/**
 * Owns all UI state itself and reports playback only through the two callbacks; it never learns
 * whether the stream actually started.
 */
@Composable
fun RadioPlayerScreen(
    onPlayClick: () -> Unit,
    onStopClick: () -> Unit
) {
    val context = LocalContext.current
    // Tracks what the button last requested, not the player's real state: it turns true as soon as
    // play is called, before any audio arrives.
    var isPlaying by remember { mutableStateOf(false) }

    var showContactDialog by remember { mutableStateOf(false) }
    // These states live in the screen, not the dialog, so a closed dialog keeps its text and
    // reopening it shows the last draft.
    var nombreTexto by remember { mutableStateOf("") }
    var telefonoTexto by remember { mutableStateOf("") }
    var mensajeTexto by remember { mutableStateOf("") }

    // SpaceBetween pins the title block to the top and the footer to the bottom, with equal gaps
    // around the middle player block.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0F111A))
            .padding(24.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier.padding(top = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "● EN VIVO",
                color = Color(0xFFFF5252),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Radio La Onda",
                color = Color.White,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.headlineLarge
            )
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.logo_la_onda),
                contentDescription = "Logo Radio La Onda",
                modifier = Modifier.size(150.dp)
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Visualizador de Gradiente
            RadioGradientVisualizer(
                isPlaying = isPlaying,
                barCount = 38,
                barWidth = 4.dp,
                barGap = 3.dp       // Separación horizontal
            )

            Spacer(modifier = Modifier.height(32.dp))

            // Fila con los botones
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // One click both picks the callback and flips the flag, so the label and the
                // visualizer switch at once.
                Button(
                    onClick = {
                        if (isPlaying) {
                            onStopClick()
                            isPlaying = false
                        } else {
                            onPlayClick()
                            isPlaying = true
                        }
                    },
                ) {
                    Text(if (isPlaying) "Pausar Radio" else "Reproducir Radio")
                }

                Spacer(modifier = Modifier.width(12.dp))

                // Only opens the dialog; sending happens in the dialog's confirm button.
                Button(
                    onClick = { showContactDialog = true },
                ) {
                    Text("Contacto", color = Color.White)
                }
            }
        }

        Text(
            text = "Todos los derechos reservados.\n© 2010 Radio La Onda.",
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            color = Color.LightGray.copy(alpha = 0.7f),
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
    }

    // Back, a tap outside, or Cancel all just clear the flag; the typed fields are kept.
    if (showContactDialog) {
        AlertDialog(
            onDismissRequest = { showContactDialog = false },
            title = { Text("Información de Contacto") },
            text = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    OutlinedTextField(
                        value = nombreTexto,
                        onValueChange = { nombreTexto = it },
                        label = { Text("Nombre completo") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = telefonoTexto,
                        onValueChange = { telefonoTexto = it },
                        label = { Text("Número de celular") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = mensajeTexto,
                        onValueChange = { mensajeTexto = it },
                        label = { Text("Mensaje") },
                        modifier = Modifier.fillMaxWidth(),
                        maxLines = 3,
                        singleLine = false
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        if (nombreTexto.isNotBlank() && mensajeTexto.isNotBlank()) {
                            // Runs only when name and message are non-blank; the phone may be
                            // empty and then appears as an empty field in the text.
                            val mensajeCompleto = "📻 *Mensaje desde App Radio La Onda*\n\n" +
                                    "👤 *Nombre:* $nombreTexto\n" +
                                    "📱 *Teléfono:* $telefonoTexto\n" +
                                    "💬 *Mensaje:* $mensajeTexto"

                            try {
                                // Se usa URLEncoder para evitar problemas con espacios y emojis al enviar la URL
                                val encodedMsg = URLEncoder.encode(mensajeCompleto, "UTF-8")
                                // The recipient is fixed in the link; the user's own number
                                // travels only inside the encoded message text.
                                val url = "https://api.whatsapp.com/send?phone=593900000000&text=$encodedMsg"

                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                // startActivity throws when no installed app can open the link.
                                // The catch then shows a toast and leaves the dialog open with its
                                // fields, since the dialog closes only after a successful launch.
                                context.startActivity(intent)
                                showContactDialog = false
                            } catch (e: Exception) {
                                Toast.makeText(context, "No se pudo abrir WhatsApp", Toast.LENGTH_LONG).show()
                            }
                        } else {
                            // Blank name or message shows a short toast and keeps the dialog open.
                            Toast.makeText(context, "Llena tu nombre y el mensaje", Toast.LENGTH_SHORT).show()
                        }
                    }
                ) {
                    Text("Enviar Mensaje")
                }
            },
            dismissButton = {
                TextButton(onClick = { showContactDialog = false }) {
                    Text("Cancelar")
                }
            }
        )
    }
}

/**
 * Draws barCount rounded bars, centered as a group in a 100dp-high canvas, all painted with one
 * shared horizontal gradient so colors run across the whole row rather than per bar.
 */
@Composable
fun RadioGradientVisualizer(
    isPlaying: Boolean,
    modifier: Modifier = Modifier,
    barCount: Int = 36,
    barWidth: Dp = 4.dp,
    barGap: Dp = 3.dp,
    gradientColors: List<Color> = listOf(
        Color(0xFFA855F7), // Púrpura
        Color(0xFF00D2FF), // Cian
        Color(0xFF1DB954)  // Verde
    )
) {
    // The phase goes linearly from 0 to 2π every 1200 ms and restarts. That is a whole sine period
    // for wave1 and two for wave2, so the jump back to 0 leaves no visible seam.
    val infiniteTransition = rememberInfiniteTransition(label = "waveTransition")

    // Animación de desplazamiento de fase de la onda
    val phase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 2f * PI.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "phaseAnimation"
    )

    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(100.dp)
    ) {
        val centerY = size.height / 2f
        val totalBarWidth = barWidth + barGap
        // Each bar takes width plus gap, trailing gap included. With the screen's values, 38 × (4
        // + 3) = 266dp, so the row sits 1.5dp left of true center. startX goes negative if the
        // canvas is narrower than the row.
        val totalWidth = totalBarWidth.toPx() * barCount
        val startX = (size.width - totalWidth) / 2f
        // Bars use at most 85% of the canvas height; on 100dp that is 85dp.
        val maxBarHeight = size.height * 0.85f

        // Gradiente dinámico horizontal
        val gradientBrush = Brush.horizontalGradient(
            colors = gradientColors,
            startX = startX,
            endX = startX + totalWidth
        )

        for (i in 0 until barCount) {
            // The gradient spans startX to startX + totalWidth, so each bar picks up the colors at
            // its own x position.
            val startXPos = startX + i * totalBarWidth.toPx()
            val normalizedIndex = i.toFloat() / barCount
            // normalizedIndex runs over [0, 1), so the envelope is 0 at the first bar, 1 near the
            // middle, and about 0.083 at the last of 38 bars. The ends taper, but not evenly.
            val envelope = sin(PI.toFloat() * normalizedIndex) // Curvatura sinuosa para los bordes

            val heightFactor = if (isPlaying) {
                // Each bar is offset by 0.35 rad in wave1 and 0.2 rad in wave2, with wave2 moving
                // twice as fast. Adjacent bars are therefore close in height, yet the pattern
                // drifts and never repeats exactly within a cycle.
                val wave1 = sin(phase + i * 0.35f)
                val wave2 = sin(phase * 2f + i * 0.2f)
                // The average of two sines stays in [-1, 1]. Mapping it to [0, 1], scaling by 0.85
                // × envelope and adding 0.15 keeps the factor in [0.15, 1.0]. The first bar, with
                // envelope 0, stays fixed at 0.15.
                val combined = (wave1 + wave2) / 2f
                (combined + 1f) / 2f * 0.85f * envelope + 0.15f // Altura dinámica con constante mínima
            } else {
                // Idle factors run from 0.02 at the first bar to 0.07 mid-row, which gives about
                // 1.7dp to 6dp of height on 85dp.
                0.05f * envelope + 0.02f // Línea minimalista inactiva
            }

            val currentBarHeight = maxBarHeight * heightFactor
            // The bar is centered on centerY, so it grows equally up and down.
            val topY = centerY - currentBarHeight / 2f

            // Dibuja las barras curvas con bordes redondeados
            drawRoundRect(
                brush = gradientBrush,
                topLeft = Offset(startXPos, topY),
                size = Size(barWidth.toPx(), currentBarHeight),
                cornerRadius = CornerRadius(barWidth.toPx() / 2f, barWidth.toPx() / 2f)
            )
        }
    }
}
