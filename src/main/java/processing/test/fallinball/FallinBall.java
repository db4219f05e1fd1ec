/*
 * A falling-ball game for Processing: a ball falls under gravity onto red bars that rise up the
 * screen, each bar with one gap, and the player drags sideways to steer it through the gaps. draw
 * switches on menun and bola.muerto, choosing between the start menu, the pause screen and a game
 * frame. A game frame paints the background, then moves and scores each bar, draws and checks each
 * power-up, and finally checks the ball against the bars and moves it. The score, coins, best
 * score and the uni scale vector live in outer fields shared by the inner classes. A ball pushed
 * above the top ends the run, and reset saves the best score and coins to scores.txt.
 */
package processing.test.fallinball;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import processing.core.PApplet;
import processing.core.PVector;

public class FallinBall extends PApplet {

  /**
   * barras and powers are parallel arrays, and powers[i].barra holds the index of the bar that
   * power-up rides on.
   */
  Barras[] barras;
  Bola bola;
  Menu menu;
  int num_barras, i;
  float x, y, xbola;
  PrintWriter f;
  /**
   * Scale factors against a 720x1280 layout; a 1080-pixel-wide screen gives uni.x = 1.5.
   */
  PVector uni=new PVector(0, 0);
  Powers[] powers;
  /**
   * menun is 0 while playing, 1 on the start menu and 2 on pause; puntosaux keeps the last run's
   * score after puntos is zeroed.
   */
  int puntos=0, puntosaux=0, mpuntuacion=0, menun=1, monedas=0;


  public void setup() {
    orientation(PORTRAIT);
    // uni must be set before the inner objects are built, because their field initializers read
    // it.
    uni.x= width/720.0f;
    uni.y=height/1280.0f;
    bola=new Bola();
    menu=new Menu();

    num_barras=10;
    barras=new Barras[num_barras];
    powers= new Powers[num_barras];
    for (int i= 0; i<num_barras; i++) {
      barras[i]=new Barras(i);
      powers[i]=new Powers();
      powers[i].barra=i;
      // Bars start at mid-screen, spaced (height+10*uni.x)/10 apart; at height 1280 and uni.x 1,
      // bar i starts at y = 640+129*i.
      barras[i].b1p.set(0.0f, height/2+(i*(height+uni.x*10))/num_barras);
      powers[i].pos.y= barras[powers[i].barra].b1p.y-(uni.x*10);
      powers[i].inicializar();
    }
    // The ball starts dead, so the first frames show the start menu.
    bola.muerto=true;
    BufferedReader reader=createReader("scores.txt"); 
    try {
      String[] datos;
      // If no score file can be read, a "0,0" file is written and read back, so the parsing below
      // always has a line to read.
      if (reader==null) {

        f=createWriter("scores.txt");
        f.println("0,0"); 
        f.close();
        reader=createReader("scores.txt"); 
        // The file's line has the form "best,coins".
        datos=split(reader.readLine(), ',');
        mpuntuacion=parseInt(datos[0]);
        monedas=parseInt(datos[1]);
        reader.close();
      } else {
        datos=split(reader.readLine(), ',');
        mpuntuacion=parseInt(datos[0]);
        monedas=parseInt(datos[1]);
        reader.close();
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void draw() {
    if (!bola.muerto && menun==0) {
      fondo();

      for (i=0; i<num_barras; i++) {
        barras[i].ver();
        powers[i].ver();
      }
      bola.ver();
    } else {
      if (menun==1) {
        // Promotes the last run's score for display once it beats the best.
        if (mpuntuacion < puntosaux) {
          mpuntuacion=puntosaux;
        }
        menu.reiniciar();//pantalla menu
      } else {
        menu.pausa();
      }
    }
  }

  public void mouseDragged() {
    if (menun==0) {
      // The ball follows the finger's horizontal offset from the press point, measured from where
      // the ball was at that press.
      bola.pos.x= xbola +(mouseX-x);
    }
    // A vertical drag longer than half the screen pauses the game.
    if (abs(mouseY-y)>height/2 && menun==0) {
      menun=2;
    }
  }
  public void mousePressed() {
    x=mouseX;
    y=mouseY;
    xbola= bola.pos.x;
    // The hit radius width/8 matches the width/4 circle drawn by both the menu and the pause
    // screen.
    if (dist(mouseX, mouseY, width/2, height/2)< width/8 && menun != 0) {//boton resumir o iniciar
      bola.muerto= false;
      menun=0;
    }
  }



  public void velbarras(float vel) {
    for (int i=0; i<num_barras; i++) {
      // Bar speed is negative (upward), so subtracting makes every bar rise faster.
      barras[i].vel.y-=vel;
    }
  }

  public void reset() {
    puntosaux=puntos;
    puntos=0;
    bola.pos.set(width/2, height/10); //iniciar bola
    bola.vel.set(0, 0);
    glpuntuaciones();
    //iniciar barras
    for (int i=0; i<num_barras; i++) {

      powers[i].barra=i;
      // This spacing is height/num_barras, without the extra 10*uni.x that setup adds.
      barras[i].b1p.y=height/2+((height*i)/num_barras);
      // Restores the starting speed and undoes every velbarras increase.
      barras[i].vel.y=-2*uni.y;
      barras[i].contado=false;
      powers[i].pos.y= barras[powers[i].barra].b1p.y-(10*uni.x);
      powers[i].inicializar();
    }
  }

  public void fondo() {
    float velIni=-2.0f*uni.y;
    float velFin=-6.7f*uni.y;
    // Maps bar speed from -2 to -6.7 times uni.y: red rises while green and blue fall, so at
    // -4.35*uni.y each is 127.5. Speed only grows more negative, so only these bounds need
    // clamping.
    float colorr=map(barras[0].vel.y, velIni, velFin, 0, 255); //gradiente que cubre el espectro 255(vel min), 0(vel inicial)
    float colorv=map(barras[0].vel.y, velIni, velFin, 255, 0);
    float colora=map(barras[0].vel.y, velIni, velFin, 255, 0);
    if (colorr>255) {//no exceder el limite de 255
      colorr=255;
    }
    if (colorv<0) {
      colorv=0;
    }
    if (colora<0) {
      colora=0;
    }
    // An alpha-40 overlay on white tints the frame.
    background(255);
    //transparencia
    fill(colorr, colorv, colora, 40);
    rect(0, 0, width, height);
    //puntuación de fondo
    textSize(width/2);
    textAlign(CENTER);
    fill(colorr, colorv, colora, 80);
    text(puntos, width/2, height/2);
  }
  public void glpuntuaciones() {
    // Keeps the larger of the last run's score and the stored best, and stores the coin count with
    // it.
    if (mpuntuacion <  puntosaux) { 
      f=createWriter("scores.txt");
      f.println(puntosaux+","+monedas);
      f.close();
    } else {
      f=createWriter("scores.txt");
      f.println(mpuntuacion+","+monedas);
      f.close();
    }
  }

  class Menu {
    public void reiniciar() {
      background(255);
      textSize(width/10);
      textAlign(CENTER);
      fill(0, 0, 255);
      text("Toca para iniciar", width/2, height/3);
      noStroke();
      fill(255, 0, 0);
      ellipse((width/2), (height/2), (width/4), (width/4));
      fill(0, 255, 0);
      textSize(width/20);
      text("Puntos: "+puntosaux, width/2, (height*2/3));
      text("Mejor Puntuación: "+mpuntuacion, width/2, (height*2/3)+(width/20));
      text("Monedas: "+monedas, width/2, (height*2/3)+(width/10));
    }
    public void pausa() {//pantalla de pausa
      fill(0, 0, 255);
      ellipse((width/2), (height/2), (width/4), (width/4));
      fill(255);
      textSize(width/20);
      textAlign(CENTER);
      text("Resume", width/2, height/2);
    }
  }



  class Bola {
    int puntos=0;
    boolean muerto=false;
    PVector vel=new PVector(0.0f, 0.0f);
    /**
     * Gravity adds 0.5*uni.y to the speed each frame, and the speed is capped at 40*uni.y below.
     */
    PVector ac=new PVector(0.0f, 0.5f*uni.y);
    PVector pos=new PVector(width/2, height/10);


    public void ver() {
      // Collision runs before the move, so a ball resting on a bar is snapped on top of it and its
      // speed is zeroed.
      for (int i=0; i<num_barras; i++) {
        barras[i].colision();
      }
      fill(0);
      ellipse(pos.x, pos.y, uni.x*22, uni.x*22);
      vel.add(ac);//velocidad de caida
      vel.limit(40*uni.y);
      pos.add(vel);
      // Wrapping at either edge also moves the drag anchors xbola and x, so the next drag
      // continues from the wrapped spot without a jump.
      if (pos.x<uni.x*10) {//salida x izquierda
        pos.x=width-(uni.x*10);
        xbola=pos.x;
        x=mouseX;
      }
      if (pos.x>width-(uni.x*10)) {//salida x derecha
        pos.x=uni.x*10;
        xbola= pos.x;
        x=mouseX;
      }
      if (pos.y>height) {//salida y
        pos.y=height-(uni.y*10);
      }
      // The ball can only go above the top by riding a bar up, and that ends the run.
      if (pos.y<0) {//muerte
        muerto=true;
        menun=1;
        reset();
      }
    }
  }

  class Barras {
    /**
     * aguj is the width of the left segment; the gap of width separacion starts at aguj.
     */
    float aguj;
    boolean contado=false;
    int barra=0;
    PVector b1p= new PVector(width/2, height/2);
    PVector vel=new PVector(0.0f, -2*uni.y);//velocidad barras
    float separacion=40*uni.x;

    Barras(int i) {
      randomizar();
      barra =i;
    }
    public void ver() {
      //Barras 
      fill(255, 0, 0);
      rect(0, b1p.y, aguj, uni.y*10);
      rect(aguj+separacion, b1p.y, width, uni.y*10);
      b1p.add(vel);
      // A bar that has passed above the screen goes back to the bottom, speeds up all bars by
      // 0.03*uni.y and rerolls its gap and power-up.
      if (b1p.y< -10*uni.x) {
        b1p.y=height+(uni.x*10);
        velbarras(0.03f*uni.y);//+velocidad barras
        randomizar();
        contado=false;
        powers[barra].resetear();
      }
      // A bar scores once per cycle, when the ball is below it; contado is cleared on recycling
      // and by reset().
      if (bola.pos.y>b1p.y+(uni.x*10) && contado==false) {//condiciones para puntuación
        puntos++;
        contado=true;
      }
      // Any power-up inside this bar's band is lifted onto its top, so it rides up with the bar.
      for (int i=0; i<num_barras; i++) {
        if (powers[i].pos.y>b1p.y-(uni.x*10) && powers[i].pos.y< b1p.y+(uni.x*10)) {
          powers[i].pos.y= b1p.y-(uni.x*10);
        }
      }
    }

    public void colision() {
      if (bola.pos.y>b1p.y-(uni.x*10) && bola.pos.y<b1p.y+(uni.x*10)) {
        // The ball stands on the bar only when it is within the bar's band and outside the gap
        // from aguj to aguj+separacion.
        if (bola.pos.x> 0 && bola.pos.x <aguj || bola.pos.x> aguj+separacion && bola.pos.x<width) {
          bola.vel.set(0, 0);
          bola.pos.y=b1p.y-(uni.x*10);
        }
      }
    }

    public void randomizar() {
      // Capping at width-separacion keeps the whole gap on screen.
      aguj=random(width-separacion);
    }
  }

  class Powers {
    int barra;
    boolean colisionado=false;
    int var=0;
    int objs_num=4;
    int objeto=(int)(random(objs_num));
    float aceptar=parseInt(random(1));
    /**
     * Acceptance chance per type: 0 is empty, 1 a coin, 2 a drop to the bottom, 3 a jump upward.
     */
    float[] objsprob={0.8f, 0.20f, 0.01f, 0.01f};
    PVector pos= new PVector(0, 0);


    public void ver() {
      // Type 0 is never drawn, because ver_objeto marks it as hit at once.
      if (!colisionado)  ver_objeto(objeto);
      colision(objeto);
    }

    public void randomizar() {
      float posicion;
      // Draws again until x lies outside the gap widened by 10*uni.x on each side, so the power-up
      // sits on solid bar.
      do {
        posicion=(uni.x*10) +random(width-(20*uni.x));
      } while (posicion>barras[barra].aguj-(uni.x*10) && posicion<barras[barra].aguj+barras[barra].separacion+(uni.x*10));
      pos.x=posicion;
      objeto= (int)(random(objs_num));
      aceptar= random(1);
    }
    /**
     * The effect fires once per placement, and colisionado also stops it being drawn.
     */
    public void colision(int obj) {
      if (dist(pos.x, pos.y, bola.pos.x, bola.pos.y)<20*uni.x) {
        if (!colisionado) {
          switch(obj) {
          case 0:
            break;
          case 1:
            monedas++;
            break;
          case 2:
            tele();
            break;
          case 3: 
            telem();
            break;
          }
        }
        colisionado=true;
      }
    }
    public void ver_objeto(int obj) {
      switch(obj) {
      case 0:
        colisionado=true;
        break;
      case 1:
        moneda_ver();
        break;
      case 2:
        tele_ver();
        break;
      case 3: 
        telem_ver();
        break;
      }
    }
    public void resetear() {
      boolean aceptado=false;
      randomizar();
      // Placed just below the screen, where the recycled bar now is.
      pos.y=height+(uni.x*10);
      colisionado=false;
      do {
        // Rejection sampling: the type is drawn uniformly and kept when aceptar is at most its
        // chance, so objeto 1 with aceptar 0.5 is redrawn. The weights sum to 1.02, giving about
        // 78% empty, 20% coin and 1% for each move.
        if (objsprob[objeto]>=aceptar) {
          aceptado=true;
        } else {
          objeto= (int)(random(objs_num));
          aceptar= random(1);
        }
      } while (aceptado==false);
    }
    /**
     * Same drawing as resetear, but pos.y is left as the caller set it.
     */
    public void inicializar() {
      boolean aceptado=false;
      randomizar(); 
      colisionado=false;
      do {
        if (objsprob[objeto]>=aceptar) {
          aceptado=true;
        } else {
          objeto= (int)(random(objs_num));
          aceptar= random(1);
        }
      } while (aceptado==false);
    }


    //moneda de gold
    public void moneda_ver() {
      fill(255, 215, 0);
      ellipse(pos.x, pos.y, uni.x*20, uni.x*20);
    }
    //mover poder
    public void tele_ver() {
      fill(0, 215, 0);//dibuja el poder
      ellipse(pos.x, pos.y, uni.x*20, uni.x*20);
    }
    public void tele() {
      // Sends the ball near the bottom, far from the deadly top.
      bola.pos.y=height-(10*uni.x);
    }
    public void telem_ver() {
      fill(215, 0, 0);//dibuja el poder
      ellipse(pos.x, pos.y, uni.x*20, uni.x*20);
    }
    public void telem() {
      // Lifts the ball by two bar spacings; at height 1280, uni.x 1 and 10 bars that is 258
      // pixels.
      bola.pos.y-=2*(height+(10*uni.x))/num_barras;
    }
  }
  public void settings() {
    // fullScreen is called in settings, so width and height are already set when setup runs.
    fullScreen();
  }
}
