/**
 * Bissectrice de l'angle p0 s p2 : droite passant par le sommet s, dont le second point b est p0
 * tourne autour de s de la moitie de l'angle (s p0, s p2).
 */
public class G_Bissectrice extends G_DroiteAvecDirection
{	G_Point p0, p2; // points des deux cotes de l'angle, a est le sommet

	public G_Bissectrice(G_Point s, G_Point p0, G_Point p2)
	{ super(s, p0.x-s.x, p0.y-s.y);
		this.p0=p0; this.p2=p2;
		// b is a separate point because calculeB moves it; p0 itself must stay put.
		b=new G_Point(p0.x, p0.y);
		calculeB();
		if (!s.utilisable || !p0.utilisable || !p2.utilisable || !b.utilisable) { b.utilisable=false; utilisable=false; }
	}

	/** place b sur la bissectrice ; inutilisable si un cote est nul */
	void calculeB()
	{ double demi = a.angle2(p0, p2)/2;
	  // b starts at p0 and is turned about the vertex by half the angle from side s p0 to side s
	  // p2.
	  b.x=p0.x; b.y=p0.y;
	  b.rotation(a, Math.cos(demi), Math.sin(demi));
	  // A zero-length side leaves the angle undefined, so b and the line become unusable.
	  b.utilisable = (a.distance(p0.x, p0.y)>0 && a.distance(p2.x, p2.y)>0);
	}

	public void translation(int x, int y, double destx, double desty)
	{ a.translation(x, y, destx+a.x-x, desty+a.y-y);
		p0.translation(x, y, destx+p0.x-x, desty+p0.y-y);
		p2.translation(x, y, destx+p2.x-x, desty+p2.y-y);
	}

	public void miseAJour()
	{ if (a.utilisable && p0.utilisable && p2.utilisable)
		{ calculeB();
		  utilisable=b.utilisable;
		  // The label offset is rebuilt from ro along the line and teta across it. This is the
		  // inverse of G_Texte.posEtiq.
		  if (utilisable && etiquette!=null)
		  { double angle = a.angle(a.x+1000, a.y , b.x, b.y);
		    etiquette.posx=etiquette.ro*Math.cos(angle)+etiquette.teta*Math.sin(angle);
		    etiquette.posy=etiquette.ro*Math.sin(angle)-etiquette.teta*Math.cos(angle);
		  }
		  // Comme la mediatrice : deplacable seulement si ses trois points sont libres.
		  deplacable = (figure.cabrimac && a.deplacable && p0.deplacable && p2.deplacable && !a.contrainte && !p0.contrainte && !p2.contrainte);
		}
	  else { deplacable=false; b.utilisable=false; utilisable=false; }
	}
}
