/*
 * Tests drive one FallinBall sketch directly, with no window or animation thread. The sketch
 * helper writes an optional scores.txt, points the sketch folder at a JUnit temporary directory,
 * attaches an offscreen Java2D surface and calls setup(). The frames, press and drag helpers then
 * feed it frames and input the same way the runtime would. Each test sets public fields to build a
 * scene and then asserts the resulting positions, counters, pixel colours and saved file contents.
 */
package processing.test.fallinball;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import processing.awt.PGraphicsJava2D;

/**
 * Runs the sketch headless on a 720x1280 offscreen surface (so uni is 1), with its sketch folder in
 * a temporary directory, calling setup(), draw() and the mouse handlers as the runtime does.
 */
class FallinBallTest {

  @TempDir
  Path dir;

  FallinBall sketch(String scores) throws IOException {
    if (scores != null) {
      // Passing null leaves the folder empty, so setup() has to create the score file itself.
      Files.writeString(dir.resolve("scores.txt"), scores);
    }
    // sketchPath() is called only after user.dir is set, so the sketch folder resolves to the
    // temporary directory that holds scores.txt.
    System.setProperty("user.dir", dir.toString());
    FallinBall s = new FallinBall();
    s.sketchPath();
    s.width = 720;
    s.height = 1280;
    PGraphicsJava2D g = new PGraphicsJava2D();
    g.setParent(s);
    g.setPrimary(false);
    g.setSize(s.width, s.height);
    s.g = g;
    // A fixed seed makes the random bar and power-up layout the same on every run.
    s.randomSeed(1);
    s.setup();
    return s;
  }

  static void frames(FallinBall s, int n) {
    for (int k = 0; k < n; k++) {
      // draw() runs between beginDraw() and endDraw(), so g.get() reads pixels from a completed
      // frame.
      s.g.beginDraw();
      s.draw();
      s.g.endDraw();
    }
  }

  static void press(FallinBall s, int x, int y) {
    // The handlers read mouseX and mouseY, so these are set before the handler is called.
    s.mouseX = x;
    s.mouseY = y;
    s.mousePressed();
  }

  static void drag(FallinBall s, int x, int y) {
    s.mouseX = x;
    s.mouseY = y;
    s.mouseDragged();
  }

  /** Starts a game with every bar's gap at the left edge, far from the ball, and no power-ups. */
  FallinBall playing() throws IOException {
    FallinBall s = sketch(null);
    press(s, 360, 640);
    for (FallinBall.Barras b : s.barras) {
      b.aguj = 0;
    }
    for (FallinBall.Powers p : s.powers) {
      p.objeto = 0;
    }
    return s;
  }

  String scores() throws IOException {
    // trim() drops a trailing newline, so "0,0\n" and "0,0" compare equal.
    return Files.readString(dir.resolve("scores.txt")).trim();
  }

  @Test
  void setupCreatesOrReadsTheScoreFileAndShowsTheMenu() throws IOException {
    FallinBall s = sketch(null);
    assertEquals("0,0", scores());
    assertEquals(1, s.menun);
    assertTrue(s.bola.muerto);
    frames(s, 1);
    assertEquals(0xFFFF0000, s.g.get(360, 640), "the red start circle");

    // A second sketch in the same directory reads the file: "12,3" gives mpuntuacion 12 and
    // monedas 3.
    s = sketch("12,3\n");
    assertEquals(12, s.mpuntuacion);
    assertEquals(3, s.monedas);
  }

  @Test
  void pressOnTheCircleStartsAndElsewhereDoesNothing() throws IOException {
    FallinBall s = sketch(null);
    // A press 91 pixels from the centre changes nothing, while the one 80 pixels away starts the
    // game.
    press(s, 360 + 91, 640);
    assertEquals(1, s.menun);
    assertTrue(s.bola.muerto);
    press(s, 360 + 80, 640);
    assertEquals(0, s.menun);
    assertFalse(s.bola.muerto);
  }

  @Test
  void ballFallsAndRestsOnABar() throws IOException {
    FallinBall s = playing();
    s.bola.pos.y = 500;
    frames(s, 1);
    // With no bar close enough to touch, one frame moves the ball down by 0.5, from 500 to 500.5.
    assertEquals(500.5f, s.bola.pos.y, 0.01f);
    frames(s, 40);
    assertEquals(s.barras[0].b1p.y - 10, s.bola.pos.y, 1f);
    assertEquals(0, s.puntos);
  }

  @Test
  void ballFallsThroughTheGapAndScoresOncePerBar() throws IOException {
    FallinBall s = playing();
    s.barras[0].aguj = 340;
    s.bola.pos.y = 600;
    frames(s, 60);
    assertEquals(s.barras[1].b1p.y - 10, s.bola.pos.y, 1f);
    assertEquals(1, s.puntos);
    assertTrue(s.barras[0].contado);
  }

  @Test
  void barLeavingTheTopIsRecycledAndSpeedsUpEveryBar() throws IOException {
    FallinBall s = playing();
    FallinBall.Barras bar = s.barras[0];
    bar.b1p.y = -9;
    bar.contado = true;
    frames(s, 1);
    // A bar with y = -9 reappears at 1290 and gets a new aguj.
    assertEquals(1290, bar.b1p.y, 0.01f);
    assertFalse(bar.contado);
    assertNotEquals(0, bar.aguj);
    for (FallinBall.Barras b : s.barras) {
      // Every bar's velocity changes from -2 to -2.03, not only the recycled bar's.
      assertEquals(-2.03f, b.vel.y, 0.001f);
    }
  }

  @Test
  void dragSteersTheBallAndItWrapsAtTheSides() throws IOException {
    FallinBall s = playing();
    press(s, 100, 900);
    // Dragging 50 pixels to the right moves the ball from 360 to 410.
    drag(s, 150, 910);
    assertEquals(410, s.bola.pos.x, 0.01f);
    drag(s, 100 - 355, 910);
    frames(s, 1);
    // A ball pushed past the left side comes back at 710. Setting x to 711 past the right side
    // then wraps it to 10.
    assertEquals(710, s.bola.pos.x, 0.01f);
    s.bola.pos.x = 711;
    frames(s, 1);
    assertEquals(10, s.bola.pos.x, 0.01f);

    s.width = 1080;
    s.setup();
    press(s, 100, 900);
    drag(s, 150, 910);
    // The asserted 590 is 50 more than half of 1080.
    assertEquals(590, s.bola.pos.x, 0.01f, "follows the finger on a 1080-wide screen");
  }

  @Test
  void longVerticalDragPausesAndThePressOnTheCircleResumes() throws IOException {
    FallinBall s = playing();
    press(s, 360, 100);
    // A drag of 640 pixels, half of the 1280 height, leaves menun at 0. A drag of 641 sets it to
    // 2.
    drag(s, 360, 740);
    assertEquals(0, s.menun);
    drag(s, 360, 741);
    assertEquals(2, s.menun);
    float bar = s.barras[0].b1p.y;
    float ball = s.bola.pos.y;
    frames(s, 5);
    assertEquals(bar, s.barras[0].b1p.y);
    assertEquals(ball, s.bola.pos.y);
    press(s, 360, 640);
    assertEquals(0, s.menun);
    frames(s, 1);
    assertNotEquals(bar, s.barras[0].b1p.y);
  }

  @Test
  void powerUpsAreCollectedOnceAndTheEmptyKindDrawsNothing() throws IOException {
    FallinBall s = playing();
    FallinBall.Powers p = s.powers[1];
    p.objeto = 1;
    p.colisionado = false;
    frames(s, 1);
    // Gold 0xFFFFD700 is the colour expected at the centre of an objeto 1 power-up.
    assertEquals(0xFFFFD700, s.g.get((int) p.pos.x, (int) p.pos.y), "a gold coin");
    s.bola.pos.set(p.pos.x, p.pos.y - 5);
    frames(s, 2);
    assertEquals(1, s.monedas);

    p.objeto = 2;
    p.colisionado = false;
    s.bola.pos.set(p.pos.x, p.pos.y - 5);
    frames(s, 1);
    // With objeto 2, a single frame puts the ball near 1270, 10 pixels above the 1280 bottom.
    assertEquals(1270, s.bola.pos.y, 5f, "at the bottom");

    p.objeto = 3;
    p.colisionado = false;
    s.bola.pos.set(p.pos.x, p.pos.y - 5);
    float before = s.bola.pos.y;
    frames(s, 1);
    // With objeto 3, the ball rises by about 258 pixels in one frame.
    assertEquals(before - 258, s.bola.pos.y, 3f);
    // colisionado is not reset here, so this second overlap must leave the ball and the coin count
    // unchanged.
    s.bola.pos.set(p.pos.x, p.pos.y - 5);
    before = s.bola.pos.y;
    frames(s, 1);
    assertEquals(before, s.bola.pos.y, 10f, "collected once");
    assertEquals(1, s.monedas);

    FallinBall.Powers empty = s.powers[2];
    frames(s, 1);
    // The pixel at the empty power-up's centre must match the one 30 pixels above it.
    assertEquals(s.g.get((int) empty.pos.x, (int) empty.pos.y - 30),
        s.g.get((int) empty.pos.x, (int) empty.pos.y), "the empty kind draws nothing");
  }

  /** The ball rests on the first bar as it rises past the top; a second frame draws the menu. */
  static void pushOffTheTop(FallinBall s) {
    s.barras[0].aguj = 0;
    s.barras[0].b1p.y = 8;
    // The bar sits 8 pixels below the ball, so the ball rests on it while it rises past the top.
    s.bola.pos.y = 0;
    frames(s, 2);
  }

  @Test
  void deathShowsTheMenuSavesTheBestScoreAndResets() throws IOException {
    FallinBall s = sketch("5,2");
    press(s, 360, 640);
    s.puntos = 7;
    s.barras[0].contado = true; // passed, then lifted above it by a red power-up
    pushOffTheTop(s);
    assertEquals(1, s.menun);
    assertTrue(s.bola.muerto);
    // The run's 7 beats the saved 5, so the file becomes "7,2" and keeps the coin count of 2.
    assertEquals("7,2", scores());
    assertEquals(7, s.puntosaux);
    assertEquals(7, s.mpuntuacion);

    press(s, 360, 640);
    assertEquals(0, s.puntos);
    // A new press resets the layout: the ball is at 128, bar i is at 640 + 128 * i, and every bar
    // is back to velocity -2.
    assertEquals(128, s.bola.pos.y, 0.01f);
    for (int i = 0; i < s.num_barras; i++) {
      assertEquals(640 + 128 * i, s.barras[i].b1p.y, 0.01f);
      assertEquals(-2, s.barras[i].vel.y, 0.001f);
      assertFalse(s.barras[i].contado);
    }

    s.puntos = 3;
    pushOffTheTop(s);
    // A score of 3 is below the best of 7, so the file is not rewritten, though puntosaux still
    // records 3.
    assertEquals("7,2", scores());
    assertEquals(3, s.puntosaux);
    assertEquals(7, s.mpuntuacion);
  }
}
