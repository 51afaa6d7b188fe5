import java.util.Vector;

class G_Macro
{	String nom, objet1="";
	Vector methodesMacro;
	int[] ordre = new int[0]; //ordre dans lequel doivent être pris les objets initiaux 

	public G_Macro(String n, Vector m)
	{ nom = n; methodesMacro = m; }
	public G_Macro(String n, Vector m, String o1)
	{ this(n,m);
	  if (!o1.equals("no name")) objet1 = o1;
	}

	//objets initiaux : objetsInitiaux
	// méthode testée : name, nbobjets, nbobjetsdepart (objetsInitiaux) et types 
	//
	private boolean trouveMethode(CabriJava cabri,Vector types,int nb) //ordre est construit si la méthode est trouvée
	{ int i,ind,k; String p;
	  // Resets every slot to -1, meaning no initial object is yet matched; the caller sizes ordre
	  // to nb before this call.
	  for(i=0;i<nb;i++) ordre[i] = -1; //initialisé
	  // Each macro type takes the first unmatched initial object whose type fits it, so duplicate
	  // types match in list order.
	  for(i=0;i<nb;i++)
	  { p = (String)types.elementAt(i);
	    while ((ind=p.lastIndexOf(" "))!=-1) p = p.substring(0,ind)+"_"+p.substring(ind+1,p.length()); // espaces -> _
	    k=0;
		// A "conic" accepts any ellipse, hyperbola or parabola, and a "polygon" any type
		// containing "polygon"; a "segment" also accepts a triangle, and accepts a "polygone" or
		// "regular_polygon" only when its index value is above 0xFFFF.
		while(k<nb && ( ordre[k]!=-1 || 
			( !p.equals(((G_Element)cabri.objetsInitiaux.elementAt(k)).type)
				&& (!p.equals("conic") || (((G_Element)cabri.objetsInitiaux.elementAt(k)).type.indexOf("ellipse")==-1 
					&& ((G_Element)cabri.objetsInitiaux.elementAt(k)).type.indexOf("hyperbola")==-1
					&& !(((G_Element)cabri.objetsInitiaux.elementAt(k)).type.equals("parabola"))))
					&& (!p.equals("polygon") || ((G_Element)cabri.objetsInitiaux.elementAt(k)).type.indexOf("polygon")==-1)
				&& (!p.equals("segment") || 
					(!(((G_Element)cabri.objetsInitiaux.elementAt(k)).type.equals("triangle")) &&
					 ( (!(((G_Element)cabri.objetsInitiaux.elementAt(k)).type.equals("polygone") ||
					 	((G_Element)cabri.objetsInitiaux.elementAt(k)).type.equals("regular_polygon")))
					 || ((Integer)cabri.indObjetsInitiaux.elementAt(k)).intValue()<=0xFFFF))))))
		{ k++; } // on boucle tant qu'on ne trouve pas un objet de type p 
		// k reaching nb means no free object fits type i, so the whole definition is rejected.
		if (k!=nb)
		{ ordre[k] = i; //objet de départ dans l'ordre de la méthode
		}
		else return false;
	}
	return true;  
	}

	/**
	 * Returns the offset 6*n of the first definition whose object count and types match the
	 * initial objects, or -1 when none does.
	 */
	public int rechMethode(CabriJava cabri)
	{ //recherche le numero n de la methode dans la Vector des definitions de methodes : methodesMacro.elementAt(n)
      //si elle existe et si les objets de départ sont de type et d'ordre correct 
	  int trouve = -1,n = methodesMacro.size()/6,k,i,p,j,dec;
	  int nb = 0;
	  Vector types = null, obj=null;
	  for(i=0;i<n;i++) 
	  { k = Integer.parseInt((String)methodesMacro.elementAt(6*i));
		if(k==cabri.objetsInitiaux.size())
		{ nb = k;
		  ordre = new int[nb];
		  for(k=0;k<nb;k++) ordre[k] = -1;
		  obj = (Vector)methodesMacro.elementAt(6*i+4); //longueurs des fils 
		  types = (Vector)methodesMacro.elementAt(6*i+5);
		  if (trouveMethode(cabri,types,nb)) { trouve = 6*i; break; }
		}
      }
	  if (trouve==-1)
	  { System.out.println("Incorrect macro call : initial objects types not found in macro definition");
	    return trouve;
	  } 
      // Reordering works from clones, because setElementAt overwrites entries that later
      // iterations still have to read.
      if (nb>1)
      { Vector ancienobj = (Vector)cabri.objetsInitiaux.clone();
	    Vector ind = (Vector)cabri.indObjetsInitiaux.clone();
	    int destination;
	    for(i=0;i<nb;i++) 
	    { destination = ordre[i];
	      G_Element elem = (G_Element)ancienobj.elementAt(i);
	      cabri.objetsInitiaux.setElementAt(elem,destination);
		  Integer I = (Integer)ind.elementAt(i);
		  cabri.indObjetsInitiaux.setElementAt(I,destination);
        }
      }
	  p = 0; // place des objets dans liste des objets initiaux 
	  G_Element elemfils;
	  String str,s;
	  int ind;
	  // p walks the list as it grows: each child inserted before the object moves that object one
	  // place further on.
	  for(i=0;i<nb;i++)
	  { elemfils = (G_Element) cabri.objetsInitiaux.elementAt(p);
		s= (String)types.elementAt(i);
		str = ((G_Element)cabri.objetsInitiaux.elementAt(p)).type; //G_Element
		dec=0;
		// For an index packed above 0xFFFF, the upper 16 bits minus one give the child offset; for
		// example 0x30000 gives dec = 2.
		if ((((Integer)cabri.indObjetsInitiaux.elementAt(p)).intValue()>0xFFFF) && 
			!str.equals(s) && !s.equals("conic"))
		{ //dans le même gp mais de l'élément préférentiel alors que le courant est dérivé de l'élément initial 
		  // (point ou droite cas où plusieurs conique possibles)
		  dec = (((Integer)cabri.indObjetsInitiaux.elementAt(p)).intValue()>>16) -1;
		}
		ind = elemfils.cs;
		j = ((Integer)obj.elementAt(i)).intValue();
		if (ind>0)
		{ for(k=0;k<Math.min(j,ind);k++)
		  { elemfils = (G_Element)cabri.objetsInitiaux.elementAt(p);
		    cabri.objetsInitiaux.insertElementAt(elemfils.listcs[(k+dec)%ind],p);
		    cabri.indObjetsInitiaux.insertElementAt(new Integer(cabri.liste.indexOf(elemfils.listcs[(k+dec)%ind])),p);
			p++;
		  }
		  // When the object has fewer children than the definition expects, the method returns
		  // early, after inserting only ind of them.
		  if (ind<j) return trouve;
        }
        p++; // un objet ajouté ou décalé
	  }
	  return trouve;
	}
}
