// Stand-in for GLSP's web client (the diagram renderer), which no registry serves: draws the GLSP
// graph that GLSPDiagramComposite hands over as JSON (id, kind, type, cssClasses, x, y, width,
// height, text, children): one absolutely placed box per element, inside its parent's box. A click
// selects the element under the mouse through the Browser function glspSelect. The drawing is
// scaled and moved by one transform (center, fit).
var glsp = (function() {
	var scale = 1, tx = 0, ty = 0;

	function draw(element) {
		var div = document.createElement('div');
		div.className = ['glsp-element', 'glsp-' + element.kind].concat(element.cssClasses).join(' ');
		div.setAttribute('data-id', element.id);
		div.setAttribute('data-type', element.type);
		if (element.x !== undefined) {
			div.style.left = element.x + 'px';
			div.style.top = element.y + 'px';
		}
		if (element.width !== undefined) {
			div.style.width = element.width + 'px';
			div.style.height = element.height + 'px';
		}
		if (element.text !== undefined) {
			div.textContent = element.text;
		}
		element.children.forEach(function(child) {
			div.appendChild(draw(child));
		});
		return div;
	}

	function diagram() {
		return document.getElementById('diagram');
	}

	function transform(animate) {
		diagram().classList.toggle('animated', animate);
		diagram().style.transform = 'translate(' + tx + 'px,' + ty + 'px) scale(' + scale + ')';
	}

	// The box of an element in drawing coordinates.
	function bounds(element) {
		var x = 0, y = 0;
		for (var e = element; e && e !== diagram(); e = e.offsetParent) {
			x += e.offsetLeft;
			y += e.offsetTop;
		}
		return { x: x, y: y, width: element.offsetWidth, height: element.offsetHeight };
	}

	// The box around the elements of the ids, or around the whole drawing when there is none.
	function boundsOf(ids) {
		var elements = ids.length > 0
			? ids.map(function(id) { return diagram().querySelector('[data-id="' + CSS.escape(id) + '"]'); })
			: Array.from(diagram().querySelectorAll('.glsp-element:not(.glsp-graph)'));
		var box = null;
		elements.filter(function(e) { return e; }).forEach(function(e) {
			var b = bounds(e);
			if (box === null) {
				box = b;
			} else {
				var right = Math.max(box.x + box.width, b.x + b.width), bottom = Math.max(box.y + box.height, b.y + b.height);
				box.x = Math.min(box.x, b.x);
				box.y = Math.min(box.y, b.y);
				box.width = right - box.x;
				box.height = bottom - box.y;
			}
		});
		return box;
	}

	function markSelected(element) {
		diagram().querySelectorAll('.selected').forEach(function(e) { e.classList.remove('selected'); });
		if (element) {
			element.classList.add('selected');
		}
	}

	document.addEventListener('click', function(event) {
		var element = event.target.closest('.glsp-element');
		if (element && !element.classList.contains('glsp-graph')) {
			markSelected(element);
			glspSelect(element.getAttribute('data-id'));
		} else {
			markSelected(null);
			glspSelect();
		}
	});

	return {
		// Draws the graph; the first model is fitted into the view.
		setModel: function(root, fit) {
			var selected = diagram().querySelector('.selected');
			var selectedId = selected && selected.getAttribute('data-id');
			diagram().innerHTML = '';
			diagram().appendChild(draw(root));
			if (selectedId) {
				markSelected(diagram().querySelector('[data-id="' + CSS.escape(selectedId) + '"]'));
			}
			if (fit) {
				this.fit([], 10, 1, false);
			}
		},
		// Moves the drawing so that the elements are in the middle of the view.
		center: function(ids, animate, retainZoom) {
			var box = boundsOf(ids);
			if (box) {
				scale = retainZoom ? scale : 1;
				tx = window.innerWidth / 2 - (box.x + box.width / 2) * scale;
				ty = window.innerHeight / 2 - (box.y + box.height / 2) * scale;
				transform(animate);
			}
		},
		// Scales and moves the drawing so that the elements fill the view, within the padding.
		fit: function(ids, padding, maxZoom, animate) {
			var box = boundsOf(ids);
			if (box && box.width > 0 && box.height > 0) {
				scale = Math.min((window.innerWidth - 2 * padding) / box.width, (window.innerHeight - 2 * padding) / box.height);
				if (maxZoom !== null) {
					scale = Math.min(scale, maxZoom);
				}
				tx = window.innerWidth / 2 - (box.x + box.width / 2) * scale;
				ty = window.innerHeight / 2 - (box.y + box.height / 2) * scale;
				transform(animate);
			}
		}
	};
})();
