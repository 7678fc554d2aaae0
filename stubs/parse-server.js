// Stand-in for the app's Parse server, a sign-in/billing and ad service that is not rebuilt here.
// It answers only the two calls that the Parse client SDK makes for this app, on <server>classes/<Class>:
// find (a POST whose JSON body has "_method":"GET": every stored object of the class, at most `limit`)
// and create (a POST without "_method": stores the fields under a new objectId, answers 201).
// Objects stay in memory, per class. It never activates a device: fields stay as they were posted.
// Start: node stubs/parse-server.js [port]   (1337 by default, the port of parse_server_url in strings.xml)
const http = require('http');
const crypto = require('crypto');

const port = Number(process.argv[2] || 1337);
const classes = {};

function send(res, status, body) {
    res.writeHead(status, {'Content-Type': 'application/json'});
    res.end(JSON.stringify(body));
}

http.createServer(function (req, res) {
    let text = '';
    req.on('data', function (chunk) { text += chunk; });
    req.on('end', function () {
        const match = req.method === 'POST' && req.url.match(/\/classes\/(\w+)$/);
        if (!match) return send(res, 404, {code: 119, error: 'only find and create are served'});
        let body;
        try { body = JSON.parse(text || '{}'); } catch (e) { return send(res, 400, {code: 107, error: 'invalid JSON'}); }
        const objects = classes[match[1]] = classes[match[1]] || [];
        if (body._method === 'GET') {
            return send(res, 200, {results: objects.slice(0, body.limit === undefined ? 100 : Number(body.limit))});
        }
        if (body._method !== undefined) return send(res, 400, {code: 119, error: 'only find and create are served'});
        const now = new Date().toISOString();
        const object = Object.assign({}, body, {objectId: crypto.randomBytes(5).toString('hex'), createdAt: now, updatedAt: now});
        objects.push(object);
        send(res, 201, {objectId: object.objectId, createdAt: now});
    });
}).listen(port, '127.0.0.1', function () {
    console.log('parse stand-in listening on 127.0.0.1:' + port);
});
